/*
 * Starts the app the way the launcher does, by resolving the package's launch intent to its
 * activity class, with a StandInServer started for each test. runUntilFinished steps the main
 * looper in 50 ms steps alongside real 50 ms sleeps so background replies can arrive. nextStarted
 * reads what the application started, or null. The tests cover no stored user, a stored user, and
 * a server stopped before launch.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvevel.xiaoying.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher screen signs a new user up, lets a known user straight in, and closes on a network error. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String MAIN_PAGE = "com.telvevel.xiaoying.Functions.main_page.MainPageActivity";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch class comes from the manifest's launch intent rather than being named here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the screen finishes (or 10 s pass). */
    private static void runUntilFinished(Activity activity) throws InterruptedException {
        // The loop runs at most 200 rounds of 50 ms, which is 10 s of looper time.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signsANewUserUpAndEntersTheMainPage() throws Exception {
        Activity splash = launch();
        // The test starts with no stored user id.
        assertEquals("", AppApplication.getInstance().getUserId_2());
        runUntilFinished(splash);
        assertTrue(splash.isFinishing());
        assertEquals(MAIN_PAGE, nextStarted());
        // Sign-up must leave an id made only of digits.
        assertTrue(AppApplication.getInstance().getUserId_2().matches("\\d+"));
    }

    @Test
    public void aStoredUserGoesStraightIn() throws Exception {
        AppApplication.getInstance().setUserId("100042");
        Activity splash = launch();
        runUntilFinished(splash);
        assertEquals(MAIN_PAGE, nextStarted());
        assertEquals("100042", AppApplication.getInstance().getUserId_2());
    }

    @Test
    public void aNetworkErrorShowsTheToastAndClosesTheSplash() throws Exception {
        // Stopping the server before launch makes the splash's request fail.
        server.stop();
        Activity splash = launch();
        runUntilFinished(splash);
        assertEquals("网络错误, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // On failure nothing is started and the user id stays empty.
        assertNull(nextStarted());
        assertEquals("", AppApplication.getInstance().getUserId_2());
    }
}
