package com.telvevel.xiaoying;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (the host's part only): starts the stand-in server and points the JVM at it, launches
 * the manifest's launcher activity under Robolectric, runs the main looper, prints each screen that opens
 * and each toast, types the chat lines given in -Dlines (separated by '|') into the chat box, then starts
 * the app again (-Drestart=false skips that). -Doffline=true leaves the server stopped.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private Activity shown;
    private String lastToast;
    private final List<Activity> open = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0).useAsProxy();
        if (Boolean.getBoolean("offline")) {
            server.stop();
        }
        launch();
        String lines = System.getProperty("lines", "");
        for (String line : lines.isEmpty() ? new String[0] : lines.split("\\|")) {
            type(line);
        }
        if (!"false".equals(System.getProperty("restart"))) {
            for (Activity a : open) {
                a.finish();
            }
            System.out.println("== start again ==");
            launch();
        }
        server.stop();
    }

    private void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent);
        run(6000);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        open.add(Robolectric.buildActivity(cls, intent).setup().get());
    }

    private void type(String line) throws Exception {
        System.out.println("> " + line);
        int box = id("typing_space"), send = id("send_btn");
        View edit = shown == null ? null : shown.findViewById(box);
        if (!(edit instanceof EditText)) {
            System.out.println("(no chat box on this screen)");
            return;
        }
        ((EditText) edit).setText(line);
        shown.findViewById(send).performClick();
        run(6000);
    }

    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper for a while, printing each new screen, toast and the texts that change. */
    private void run(long millis) throws Exception {
        String lastTexts = null;
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    open(next);
                } else {
                    System.out.println("(intent " + next + ")");
                }
            }
            Activity top = null;
            for (Activity a : open) {
                if (!a.isFinishing() && !a.isDestroyed()) {
                    top = a;
                }
            }
            if (top != shown && top != null) {
                shown = top;
                lastTexts = null;
                System.out.println("== screen: " + top.getClass().getName());
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("(toast) " + toast);
            }
            if (shown != null) {
                String texts = texts(shown.getWindow().getDecorView());
                if (!texts.equals(lastTexts)) {
                    if (lastTexts == null || !texts.startsWith(lastTexts)) {
                        System.out.print(texts);
                    } else {
                        System.out.print(texts.substring(lastTexts.length()));
                    }
                    lastTexts = texts;
                }
            }
            Thread.sleep(20);
        }
        if (shown != null && shown.isFinishing()) {
            System.out.println("== closed: " + shown.getClass().getName());
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
