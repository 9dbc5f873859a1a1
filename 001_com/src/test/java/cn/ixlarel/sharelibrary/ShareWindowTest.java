/*
 * Checks the share sheet and the direct share call under Robolectric, where the sharing apps are
 * not installed. Showing the sheet dims the activity window and lists three targets. A tap on one
 * target closes the sheet and restores the window, and each share ends in a toast asking the user
 * to install the app.
 */
package cn.ixlarel.sharelibrary;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share library against the WeChat and Weibo stand-ins, where neither app is installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareWindowTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh, fully set-up activity before each test, so window attributes start from their
        // defaults.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void sheetShowsItsTargetsAndATapSharesAndCloses() {
        ShareWindow window = new ShareWindow(activity, "weibo-key", "wechat-id");
        window.setShareResource("今天天气不错");
        window.showAtBottom();

        assertTrue(window.isShowing());
        // Window alpha is 0.4 while the sheet shows and 1.0 after it closes. Floats are compared
        // within 0.001.
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0.001f);
        assertEquals("微信好友", text(window, R.id.share_to_wx_friend));
        assertEquals("朋友圈", text(window, R.id.share_to_wx_time_line));
        assertEquals("微博", text(window, R.id.share_to_weibo));

        // The click goes through the sheet's own content view, so this exercises the sheet's click
        // handling, not the share call alone.
        window.getContentView().findViewById(R.id.share_to_weibo).performClick();

        assertFalse(window.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
        assertEquals("请先安装微博", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatShareWithoutTheAppSaysSo() {
        new ThirdAccountShare(activity, "wechat-id").shareToWXFriend("标题", "内容", "http://app-prod.example/", 0);

        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a target's label from the sheet's content view by id; that view has to be a TextView
     * or the cast throws.
     */
    private static String text(ShareWindow window, int id) {
        return ((TextView) window.getContentView().findViewById(id)).getText().toString();
    }
}
