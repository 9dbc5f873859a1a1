/*
 * A JUnit rule wrapped around one chat-page test. Before the test it starts a StandInServer on
 * port 0 as the proxy, sets the user id and builds a fully set-up MainPageActivity into mpa. After
 * the test it stops the server. Tests then drive the page's guide buttons through guide and tap.
 */
package com.telvevel.xiaoying;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Views.FuncViewGroup;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The chat page a feature test drives: the stand-in server, the user's page, and the guide buttons it shows. */
public class ChatPage extends ExternalResource {
    private final String userId;
    private StandInServer server;
    public MainPageActivity mpa;

    public ChatPage(String userId) {
        this.userId = userId;
    }

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0).useAsProxy();
        // This comes before the build below so that the page is set up as this user.
        AppApplication.getInstance().setUserId(userId);
        mpa = Robolectric.buildActivity(MainPageActivity.class).setup().get();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public FuncViewGroup guide() {
        return mpa.getFpc().getFvgXiaodao();
    }

    /** Taps the guide button with the label once it shows. */
    public void tap(String label) {
        TestHost.await(() -> button(label) != null);
        button(label).performClick();
        // Runs the work that the click queued on the main looper before the caller checks the
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View button(String label) {
        FuncViewGroup g = guide();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Every child must be a TextView. Labels must match exactly, the first match wins, and
            // the result is null when none matches.
            if (label.equals(((TextView) g.getChildAt(i)).getText().toString())) {
                return g.getChildAt(i);
            }
        }
        return null;
    }
}
