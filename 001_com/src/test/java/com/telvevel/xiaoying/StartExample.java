/*
 * Runs the app as a program inside one Robolectric test, turning each line of -Dlines into one
 * user act on whatever screen is shown. Every act is followed by run(), which steps the main
 * looper in 100 ms slices. In each slice run() opens started activities, parks camera, gallery and
 * permission requests, and removes finished screens while handing their results back. It then
 * prints anything new on screen, in toasts, notifications, the clipboard and players. The list of
 * open screens, the shown screen and the pending requests make up the state that act(), open() and
 * run() share. Acts that need a screen do nothing when none is shown.
 */
package com.telvevel.xiaoying;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import standin.server.ProfileRoutes;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (the host's part only): starts the stand-in server and points the JVM at it, launches
 * the manifest's launcher activity under Robolectric, runs the main looper, prints each screen that opens,
 * each toast, notification, clipboard text and sound, does the lines given in -Dlines (separated by '|'),
 * then starts the app again (-Drestart=false skips that). -Doffline=true leaves the server stopped.
 * A line is typed into the chat box and sent, unless it is one of the user's other acts:
 * tap:TEXT (or tap:#id) taps the view, press:TEXT (or press:#id) long-presses it, set:#id=TEXT types into a
 * field (or turns a date picker to YYYY-MM-DD), talk:N presses the talk button while the microphone hears N
 * tenths of a second of speech, say:N makes the microphone hear that, hold:#id:V holds the button while the
 * recorder hears voice V, turn:land / turn:port turns the phone, pick:FILE answers the open camera or gallery
 * request with that picture (with none open, the device's camera sees it), allow / deny answer the open
 * permission request, launch:LABEL starts the launcher entry of that name, push:JSON hands a message
 * to the app as the push service does, wait:MINUTES lets that much time pass (alarms that fall due fire),
 * restart starts the app again. {sms:PHONE} in a line is the code last texted to that phone.
 * Activities started for a result hand it back when they close, as the system does.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaHost.Mic.class, MediaHost.NativeMemory.class, MediaHost.PictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /** An open screen, and where its result goes. */
    private static class Screen {
        /**
         * controller is the screen's activity. resultTo is the screen that receives its result
         * when it closes, and request is the intent passed back with that result. stopped is set
         * while another screen covers it, so it is restarted when it is on top again.
         */
        ActivityController<? extends Activity> controller;
        Screen resultTo;
        Intent request;
        boolean stopped;
    }

    // The screen last printed as being on top; it is null until the first slice finds one.
    private Screen shown;
    // A toast is printed only when its text differs from the last one, so two identical toasts in
    // a row print once.
    private String lastToast;
    // Each player is printed the first time it is seen STARTED.
    private final java.util.Set<MediaPlayer> heard = new java.util.HashSet<>();
    // Screens in the order they were opened; the last one that is not finishing is the one on top.
    private final List<Screen> open = new ArrayList<>();
    // A camera or gallery request that is still open, together with the activity that made it;
    // pick: answers it and clears it.
    private IntentForResult outside;
    private Activity outsideCaller;
    // A permission request that is still open, together with the screen that was paused under it;
    // allow or deny clear it.
    private IntentForResult asking;
    private Screen askingScreen;
    // Milliseconds that wait: has added. Wall-clock alarms are compared with the current time plus
    // this amount, and the printed time includes it.
    private long waited;
    private String lastClip;
    private final java.util.Set<Notification> posted = new java.util.HashSet<>();
    // The extra in which the platform's permission request intent carries the permission names.
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void start() throws Exception {
        // With offline=true the server is stopped right after being started and set as proxy.
        StandInServer server = StandInServer.start(0).useAsProxy();
        if (Boolean.getBoolean("offline")) {
            server.stop();
        }
        // The devices are installed before the launch so that the first screen already finds them.
        MediaHost.devices();
        launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        String lines = System.getProperty("lines", "");
        // An empty property means there are no lines; otherwise the lines are split on '|',
        // escaped because split takes a regex.
        for (String line : lines.isEmpty() ? new String[0] : lines.split("\\|")) {
            act(line);
        }
        // Any value except "false", including no value at all, starts the app again at the end.
        if (!"false".equals(System.getProperty("restart"))) {
            restart();
        }
        server.stop();
    }

    /** Closes every screen and starts the app again. */
    private void restart() throws Exception {
        // The finished screens are dropped from open before any slice runs, so they print no
        // "closed" line and deliver no results. Because shown is no longer open, the new launch
        // has no caller to pause.
        for (Screen s : open) {
            s.controller.get().finish();
        }
        open.clear();
        System.out.println("== start again ==");
        launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    private void launch(Intent intent) throws Exception {
        open(intent, null);
        // Every launch runs 6 s of looper time, so the first screen and its first requests appear
        // before the next line.
        run(6000);
    }

    private void open(Intent intent, IntentForResult request) throws Exception {
        Screen s = new Screen();
        // A screen counts as the caller only while the shown screen is still open.
        Screen caller = shown != null && open.contains(shown) ? shown : null;
        // With FORWARD_RESULT, the new screen takes over the caller's result route, so its result
        // goes to whoever started the caller.
        if (caller != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            s.resultTo = caller.resultTo;
            s.request = caller.request;
        } else if (caller != null && request != null && request.requestCode >= 0) {
            s.resultTo = caller;
            s.request = intent;
        }
        if (caller != null) {
            // The caller pauses and stops before the new screen is created, as on the device, and
            // stopped tells run() to restart it later.
            caller.controller.pause().stop();
            caller.stopped = true;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create runs at first, so a screen that finishes in onCreate can be caught before it
        // starts.
        s.controller = Robolectric.buildActivity(cls, intent).create();
        if (!s.controller.get().isFinishing()) {
            // one that finishes in onCreate is never shown, as on the device
            s.controller.start().postCreate(null).resume().visible();
            // Surfaces are created only after the window is visible, which is when preview
            // callbacks can find their surface.
            MediaHost.createSurfaces(s.controller.get().getWindow().getDecorView());
        }
        // A screen is added even if it is finishing; the next slice removes it, delivers its
        // result and prints it as closed.
        open.add(s);
    }

    private void act(String line) throws Exception {
        // {sms:PHONE}: the code in the last SMS the stand-in sent to that phone, as the user reads it
        java.util.regex.Matcher sms = java.util.regex.Pattern.compile("\\{sms:(\\d+)}").matcher(line);
        // Only the first phone found is looked up, and its code replaces every {sms:...} in the
        // line.
        line = sms.find() ? sms.replaceAll(String.valueOf(ProfileRoutes.codeSentTo(sms.group(1)))) : line;
        System.out.println("> " + line);
        Activity a = shown == null ? null : shown.controller.get();
        // arg is everything after the first colon, or the whole line when there is none.
        // "hold:#record_btn:2" gives "#record_btn:2".
        String arg = line.substring(line.indexOf(':') + 1);
        if (line.startsWith("tap:") && a != null) {
            View v = find(arg);
            if (v == null) {
                System.out.println("(nothing to tap)");
            } else {
                // a list's row takes the tap when the view in it does not
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                // When no clickable ancestor is found below a list, the row is clicked through the
                // list at its position, so the screen's item listener runs.
                if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
            }
        } else if (line.startsWith("set:") && a != null) {
            // The name runs up to the first '=', and everything after it is the text, so the text
            // may itself contain '='.
            View field = find(arg.substring(0, arg.indexOf('=')));
            if (field instanceof EditText) {
                // The field is given focus before the text is set, as it would be if the user
                // tapped into it.
                shadowOf(a).setCurrentFocus(field);
                ((EditText) field).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (field instanceof DatePicker) {
                // YYYY-MM-DD, turned to as the user's wheels do (the screen's own listener runs)
                String[] date = arg.substring(arg.indexOf('=') + 1).split("-");
                ((DatePicker) field).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            } else {
                System.out.println("(no such field)");
            }
        } else if (line.startsWith("say:")) {
            // say: only queues the speech; some later recording will hear it.
            MediaHost.say(Integer.parseInt(arg), 300);
        } else if (line.startsWith("talk:") && a != null) {
            MediaHost.say(Integer.parseInt(arg), 300);
            // The talk button is clicked with the speech already queued, and the recognition
            // service is bound only if the click created a recognizer.
            find("#press_talk_btn").performClick();
            if (ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null) {
                MediaHost.bindRecognitionService();
            }
        } else if (line.startsWith("hold:") && a != null) {
            // The voice comes after the last colon and the view before it, so a view name may
            // itself contain colons.
            MediaHost.recorderVoice = Integer.parseInt(arg.substring(arg.lastIndexOf(':') + 1));
            TestHost.hold(find(arg.substring(0, arg.lastIndexOf(':'))));
        } else if (line.startsWith("turn:") && shown != null) {
            // A qualifier such as land or port changes the configuration, and only the shown
            // screen is recreated with it.
            RuntimeEnvironment.setQualifiers(arg);
            shown.controller.recreate();
        } else if (line.startsWith("pick:") && outside == null) {
            // no camera or gallery request open: the device's camera sees that picture
            MediaHost.PictureCamera.sees = Files.readAllBytes(new File(arg).toPath());
        } else if (line.startsWith("pick:")) {
            File picture = new File(arg);
            Intent data = new Intent();
            // A request with EXTRA_OUTPUT gets the picture copied to that path and returns no
            // data; any other request gets a data URI that points at the picture.
            Uri output = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                data.setData(Uri.fromFile(picture));
            }
            // The result goes straight to the activity that asked; it does not go through the list
            // of open screens.
            shadowOf(outsideCaller).receiveResult(outside.intent, Activity.RESULT_OK, data);
            outside = null;
        } else if ((line.equals("allow") || line.equals("deny")) && asking == null) {
            System.out.println("(no permission request open)");
        } else if (line.equals("allow") || line.equals("deny")) {
            // the system dialog's answer: granted or refused, handed to the screen that asked
            String[] names = asking.intent.getStringArrayExtra(PERMISSION_NAMES);
            // A new int array is all zeros, which is PERMISSION_GRANTED, so allow leaves it as it
            // is and also grants the permissions to the application.
            int[] results = new int[names.length];
            if (line.equals("allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // The results are dispatched under the "who" string that the platform uses for
            // permission results. The screen that was paused under the request is then resumed.
            shadowOf(askingScreen.controller.get()).internalCallDispatchActivityResult("@android:requestPermissions:",
                    asking.requestCode, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            askingScreen.controller.resume();
            asking = null;
        } else if (line.startsWith("push:")) {
            // The broadcast is limited to the app's own package and carries the JSON text as the
            // message.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, arg));
        } else if (line.startsWith("press:") && a != null) {
            View v = find(arg);
            // The search climbs to the first ancestor that takes long clicks. If none does, the
            // root gets the long click, so the "nothing to press" message appears only when no
            // view matched.
            while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            if (v == null) {
                System.out.println("(nothing to press)");
            } else {
                v.performLongClick();
            }
        } else if (line.startsWith("wait:")) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ALARM_SERVICE));
            // Time passes one minute at a time, and alarms that have fallen due are fired after
            // each minute. Wall-clock alarms are compared with the current time plus waited; other
            // alarms are compared with SystemClock.elapsedRealtime.
            for (int m = 0; m < Integer.parseInt(arg); m++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
                waited += 60000;
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                    if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime())) {
                        alarms.fireAlarm(alarm);
                    }
                }
            }
            System.out.println("(time) " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new java.util.Date(System.currentTimeMillis() + waited)));
        } else if (line.equals("restart")) {
            restart();
        } else if (line.startsWith("launch:")) {
            // Every launcher entry of the app whose label equals the argument is opened, so two
            // entries with the same label both open.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
                if (arg.equals(String.valueOf(r.loadLabel(RuntimeEnvironment.getApplication().getPackageManager())))) {
                    open(new Intent(main).setClassName(r.activityInfo.packageName, r.activityInfo.name), null);
                }
            }
        } else {
            // Any other line is chat text: it is typed into the box found by the resource name
            // typing_space and sent with send_btn.
            View edit = a == null ? null : a.findViewById(id("typing_space"));
            if (!(edit instanceof EditText)) {
                System.out.println("(no chat box on this screen)");
                return;
            }
            ((EditText) edit).setText(line);
            a.findViewById(id("send_btn")).performClick();
        }
        // Every act, even one that printed a message, is followed by 6 s of looper time so its
        // results print before the next line.
        run(6000);
    }

    private int id(String name) {
        // The lookup goes by resource name; getIdentifier returns 0 when there is no such id.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** What the user sees: the screen, and the dialog or pop-up window showing over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // The shown screen's window always comes first, so its views are searched before any
        // dialog or pop-up.
        roots.add(shown.controller.get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        // A dialog's context may wrap the activity, so the wrappers are unwrapped until an
        // Activity or a plain context is reached. A dialog counts only if it is showing and
        // belongs to the shown screen.
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && owner == shown.controller.get()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        // The latest pop-up counts whenever it is showing, whatever screen opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        return roots;
    }

    /** The view with the id (#name) or the text, one on the screen before one off it or hidden. */
    private View find(String what) {
        // The search is breadth-first over the roots: children are appended to the list during the
        // index loop. A match that is on screen returns at once; otherwise the first hidden match
        // is returned, or null when nothing matches.
        View hidden = null;
        List<View> all = roots();
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            // "#name" matches by resource id; any other text must equal a TextView's whole text,
            // which includes buttons.
            boolean match = what.startsWith("#") ? v.getId() == id(what.substring(1))
                    : v instanceof TextView && what.equals(((TextView) v).getText().toString());
            if (match && onScreen(v)) {
                return v;
            } else if (match && hidden == null) {
                hidden = v;
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    all.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return hidden;
    }

    /** Shown, and on the page its pagers show now. */
    private static boolean onScreen(View v) {
        // A child of a ViewPager is on screen only when its left edge equals the pager's scroll.
        // With pages 1080 wide and a scroll of 0, the page whose left edge is at 1080 is off
        // screen.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            View parent = (View) c.getParent();
            if (parent instanceof android.support.v4.view.ViewPager && c.getLeft() != parent.getScrollX()) {
                return false;
            }
        }
        return v.isShown();
    }

    /** Runs the main looper for a while, printing each new screen, toast and sound and the texts that change. */
    private void run(long millis) throws Exception {
        String lastTexts = null;
        // The looper runs in 100 ms slices, so 6000 gives 60 slices, each followed by the checks
        // below.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            IntentForResult next;
            // Each start is also taken off the list of plain started activities, so the same start
            // is never seen twice. A start that names a component opens a screen, a permission
            // request is parked, and anything else is held for pick:.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next.intent.getComponent() != null) {
                    open(next.intent, next);
                } else if (next.intent.getStringArrayExtra(PERMISSION_NAMES) != null) {
                    // the system's permission dialog: the screen that asked (the newest) pauses under it
                    System.out.println("(permission request) " + String.join(", ", next.intent.getStringArrayExtra(PERMISSION_NAMES)));
                    asking = next;
                    // The newest open screen counts as the one that asked, even when another
                    // screen is shown.
                    askingScreen = open.get(open.size() - 1);
                    askingScreen.controller.pause();
                } else {
                    System.out.println("(intent " + next.intent + ")");
                    outside = next;
                    outsideCaller = shown.controller.get();
                }
            }
            Screen top = null;
            // The loop runs over a copy so that finished screens can be removed during it; top
            // ends as the last open screen that is not finishing.
            for (Screen s : new ArrayList<>(open)) {
                Activity a = s.controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    open.remove(s);
                    // A result is delivered only while the screen that should receive it is still
                    // open.
                    if (s.resultTo != null && open.contains(s.resultTo)) {
                        shadowOf(s.resultTo.controller.get()).receiveResult(s.request,
                                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    System.out.println("== closed: " + a.getClass().getName());
                } else {
                    top = s;
                }
            }
            // When another screen comes on top, it is restarted if it was stopped, and its texts
            // are printed again in full.
            if (top != shown && top != null) {
                if (top.stopped) {
                    top.controller.restart().resume();
                    top.stopped = false;
                }
                shown = top;
                lastTexts = null;
                System.out.println("== screen: " + top.controller.get().getClass().getName());
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("(toast) " + toast);
            }
            for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                // posted makes each notification print once. A custom content view is inflated
                // into a throwaway FrameLayout so its texts can be read; otherwise the title and
                // text extras are printed.
                if (posted.add(n)) {
                    StringBuilder sb = new StringBuilder();
                    if (n.contentView != null) {
                        collect(n.contentView.apply(RuntimeEnvironment.getApplication(),
                                new FrameLayout(RuntimeEnvironment.getApplication())), sb);
                    }
                    System.out.println("(notification) " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                            + (sb.length() > 0 ? sb.toString().trim() : n.extras.getCharSequence(Notification.EXTRA_TEXT)));
                }
            }
            ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            // Only the first clip item is read, and it is printed only when it changes.
            String clipText = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
            if (clipText != null && !clipText.equals(lastClip)) {
                lastClip = clipText;
                System.out.println("(clipboard) " + clipText);
            }
            for (MediaPlayer p : new ArrayList<>(MediaHost.players)) {
                if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && heard.add(p)) {
                    System.out.println("(sound) " + ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource"));
                }
            }
            if (shown != null) {
                StringBuilder sb = new StringBuilder();
                for (View root : roots()) {
                    collect(root, sb);
                }
                String texts = sb.toString();
                if (!texts.equals(lastTexts)) {
                    // When the new texts extend the old ones, only the added tail is printed, such
                    // as a new chat row; any other change prints every text again.
                    if (lastTexts == null || !texts.startsWith(lastTexts)) {
                        System.out.print(texts);
                    } else {
                        System.out.print(texts.substring(lastTexts.length()));
                    }
                    lastTexts = texts;
                }
            }
            // A short real pause between slices gives the app's background threads, the server and
            // the microphone time to make progress.
            Thread.sleep(20);
        }
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with everything inside it. Each TextView
        // with text adds one line indented by two spaces, in tree order.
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
