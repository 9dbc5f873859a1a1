/*
 * Robolectric tests drive the main chat activity through its own views and check what they leave
 * behind. Each test opens MainPageActivity with open(), sends a line with say(), and then reads
 * the result back through the chat adapter. The checks cover stored history, the clipboard, the
 * function pager and picture rows. setUp gives each test a new StandInServer used as proxy and a
 * fixed user id, and tearDown stops that server. waitFor pumps the paused main looper between
 * polls, so callbacks posted by background work actually run.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.TestHost;
import com.telvevel.xiaoying.helpers.message_view.FromImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main chat page's jobs, through the page's own controls, with the stand-in server as proxy. */
@RunWith(RobolectricTestRunner.class)
public class MainPageJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so no test sees another's server or its
        // state.
        server = StandInServer.start(0).useAsProxy();
        // The picture test passes this same user id to createImageMessage.
        AppApplication.getInstance().setUserId("u-mainpage");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<MainPageActivity> open() {
        // setup() takes the activity through create, start and resume, so its views and adapter
        // exist on return.
        return Robolectric.buildActivity(MainPageActivity.class).setup();
    }

    private void say(MainPageActivity a, String line) throws Exception {
        ((EditText) a.findViewById(R.id.typing_space)).setText(line);
        a.findViewById(R.id.send_btn).performClick();
        // Sending is asynchronous, so say returns only once the newest row has direction 770 and a
        // message type other than 304. The condition is re-evaluated on each poll.
        waitFor(() -> last(a).getDirection() == 770 && last(a).getMsgType() != 304);
    }

    private static ChatMessage last(MainPageActivity a) {
        return a.getChatAdapter().getItem(a.getChatAdapter().getCount() - 1);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 100 rounds. Each round advances the main looper by 100 ms so posted work
        // runs, then sleeps 20 ms for background threads: about 10 s of looper time and 2 s of
        // real sleep.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition met in the last round
        // still passes. Otherwise the test fails with "timed out".
        assertTrue("timed out", done.call());
    }

    private static String rowText(MainPageActivity a, int position) {
        // A null convertView makes the adapter bind a new row, so the text is what it binds now.
        View row = a.getChatAdapter().getView(position, null, a.getListView());
        return ((TextView) row.findViewById(R.id.contentView)).getText().toString();
    }

    @Test
    public void sentLineGetsItsReplyRowAndBothAreSaved() throws Exception {
        MainPageActivity a = open().get();
        say(a, "今天天气怎么样");
        int n = a.getChatAdapter().getCount();
        // After say, the sent line is second to last and its reply is last.
        assertEquals("今天天气怎么样", a.getChatAdapter().getItem(n - 2).getMsg());
        assertEquals(544, a.getChatAdapter().getItem(n - 2).getState());
        assertTrue(rowText(a, n - 1), rowText(a, n - 1).startsWith("北京今天"));
        // Two rows means only the sent line and its reply are in the ChatMessage table.
        assertEquals(2, org.xutils.x.getDb(AppApplication.getDaoConfig()).selector(ChatMessage.class).count());
    }

    @Test
    public void historyIsShownAgainOnTheNextStart() throws Exception {
        ActivityController<MainPageActivity> first = open();
        say(first.get(), "你好呀");
        String reply = last(first.get()).getMsg();
        // The first activity is fully torn down, so the second one must rebuild its list from
        // stored history.
        first.pause().stop().destroy();

        MainPageActivity again = open().get();
        assertEquals(2, again.getChatAdapter().getCount());
        assertEquals("你好呀", again.getChatAdapter().getItem(0).getMsg());
        assertEquals(reply, rowText(again, 1));
    }

    @Test
    public void longPressOnARowCopiesItsText() throws Exception {
        MainPageActivity a = open().get();
        say(a, "你是谁");
        View row = a.getChatAdapter().getView(a.getChatAdapter().getCount() - 1, null, a.getListView());
        row.findViewById(R.id.content_container).performLongClick();
        // Runs the long-click work queued on the main looper, so the dialog exists before
        // getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我是小影，你的聊天小助手", clip.getText().toString());
    }

    @Test
    public void pagerButtonSendsItsLineAndOpensTheGuidePage() throws Exception {
        MainPageActivity a = open().get();
        // Idling after the click lets the pager lay out before TestHost.find searches it for the
        // button.
        a.findViewById(R.id.plus_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.find(a.findViewById(R.id.vp_func), "天气").performClick();
        // The same wait as in say, because the pager button sends its line by itself.
        waitFor(() -> last(a).getDirection() == 770 && last(a).getMsgType() != 304);
        int n = a.getChatAdapter().getCount();
        assertEquals("今天天气怎么样", a.getChatAdapter().getItem(n - 2).getMsg());
        // the weather guide phrases, on the fourth page, which is now shown
        assertEquals(8, a.getFpc().getFvgXiaodao().getChildCount());
        // Index 3 is the fourth page, the one holding the 8 phrases counted above.
        assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_func)).getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_func_pages).getVisibility());
    }

    @Test
    public void pictureReplyGoesThroughTheCmdRouterToAPictureRow() throws Exception {
        MainPageActivity a = open().get();
        say(a, "给我来个图片笑话");
        assertEquals(336, last(a).getMsgType());
        assertTrue(last(a).getImageUrl(), last(a).getImageUrl().matches("http://app-prod.example/Files/chat/joke_\\d\\.(jpg|png)"));
    }

    @Test
    public void aRecycledPictureRowShowsOnlyItsOwnMessagesPicture() throws Exception {
        MainPageActivity a = open().get();
        FromImageView rows = new FromImageView(a);
        ChatMessage joke = ChatMessage.createImageMessage("u-mainpage", "joke", 770, "http://app-prod.example/Files/chat/joke_1.jpg");
        ChatMessage gone = ChatMessage.createImageMessage("u-mainpage", "gone", 770, "/no/such/picture.png");
        // The first bind gets a null convertView and inflates a row. Later calls pass that row
        // back, as a list does when it recycles rows.
        View row = rows.getView(null, joke, 0);
        ImageView picture = (ImageView) row.findViewById(R.id.contentView);
        // before the joke's picture arrives, the row is taken by a message whose picture is gone
        rows.getView(row, gone, 0);
        // Waits until the joke picture is saved under the files path, which happens after the row
        // was already rebound.
        waitFor(new File(Constants.buildFilesPath() + "joke_1.jpg")::exists);
        // The finished download must not land on a row now bound to a different message.
        assertNull(picture.getDrawable());
        rows.getView(row, joke, 0);
        // Binding the joke again shows its saved picture.
        assertNotNull(picture.getDrawable());
        rows.getView(row, gone, 0);
        assertNull(picture.getDrawable());
    }

    @Test
    public void unreachableServerMarksTheLineFailed() throws Exception {
        // Stopping the server before the activity opens makes the send fail. say still returns,
        // because the newest row is the error reply.
        server.stop();
        MainPageActivity a = open().get();
        say(a, "你好");
        int n = a.getChatAdapter().getCount();
        // The failed line gets state 528, where the successful send in the first test got 544.
        assertEquals(528, a.getChatAdapter().getItem(n - 2).getState());
        assertEquals(a.getString(R.string.chat_error), last(a).getMsg());
    }
}
