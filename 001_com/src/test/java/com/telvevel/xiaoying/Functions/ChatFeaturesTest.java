/*
 * Drives the main chat page through its skills, one test per feature. Each test types or taps a
 * line, runs the main looper, then checks the ChatAdapter's messages by message type and
 * direction, or checks the intents the page started. The ChatPage rule builds the page as user
 * 20001 against a StandInServer before each test, and openChat copies its activity into mpa. There
 * are two ways in: type only sends and idles, while say also waits until the list has grown by
 * more than one item and the last item is not of type 304.
 */
package com.telvevel.xiaoying.Functions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.ChatAdapter;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.olympic.OlympicFunction;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.skills.dj.DjIndexActivity;
import com.telvevel.xiaoying.Functions.skills.dj.DjPlayActivity;
import com.telvevel.xiaoying.Models.Music;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.ChatPage;
import com.telvevel.xiaoying.MediaHost;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat lines and skills of the main page, each showing its card or screen, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatFeaturesTest {
    @Rule
    public final ChatPage page = new ChatPage("20001");
    private MainPageActivity mpa;

    @Before
    public void openChat() {
        // mpa is read here rather than in a field initializer because the rule builds the activity
        // only in its before step, so a field initializer would see null.
        mpa = page.mpa;
    }

    @Test
    public void newsLineShowsTheNewsCardAndItsButtonsSendTheirLine() {
        say("今天有什么新闻");
        assertNotNull(last(387));
        // The first guide button and its label are taken before the click so the test can check
        // that this exact label came back as a line in direction 769.
        View button = page.guide().getChildAt(0);
        String label = ((TextView) button).getText().toString();
        // The count is taken before the click so the wait below can tell new messages from old
        // ones.
        int before = adapter().getCount();
        button.performClick();
        TestHost.await(() -> adapter().getCount() > before && !lastIsTyping());
        assertTrue(hasText(769, label));
    }

    @Test
    public void remindersAreMadeListedAsCardsAndCancelled() {
        say("明天8点提醒我开会");
        assertTrue(last(389).getMsg().contains("开会"));
        say("查看我的提醒");
        assertNotNull(last(390));
        // last returns the newest message of a type, so the second last(389) reads the cancel
        // reply, not the earlier reminder reply.
        say("取消开会的提醒");
        assertTrue(last(389).getMsg().contains("取消事件:开会"));
    }

    @Test
    public void concertRecipeParcelAndNbaLinesShowTheirCards() {
        say("北京最近有什么演唱会");
        assertNotNull(last(400));
        say("红烧肉怎么做");
        assertNotNull(last(402));
        say("帮我查快递1234567890");
        assertNotNull(last(391));
        say("今天的NBA比赛");
        assertNotNull(last(386));
        // The NBA line is expected to add two cards, of types 386 and 403.
        assertNotNull(last(403));
    }

    @Test
    public void callAndSmsLinesOpenTheDialerAndTheMessageApp() {
        // Registering an activity whose filter takes ACTION_DIAL on tel data gives the package
        // manager something that resolves the page's dial intent.
        shadowOf(mpa.getPackageManager()).addActivityIfNotPresent(new ComponentName("dialer", "Dialer"));
        shadowOf(mpa.getPackageManager()).addIntentFilterForActivity(new ComponentName("dialer", "Dialer"),
                filter(Intent.ACTION_DIAL, "tel"));
        say("打电话给13900001111");
        // getNextStartedActivity removes the oldest started intent from the queue, so each later
        // call reads the next intent the page started.
        Intent dial = shadowOf(mpa).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900001111"), dial.getData());

        say("打电话给张三");
        // The SMS intent read below must be the next one started, so this contact-name line must
        // start nothing and only show the toast.
        assertEquals("没有找到联系人的电话", ShadowToast.getTextOfLatestToast());

        say("发短信给13800000000说晚上见");
        Intent sms = shadowOf(mpa).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:13800000000"), sms.getData());
        assertEquals("晚上见", sms.getStringExtra("sms_body"));
    }

    @Test
    public void olympicScenarioMovieAndTaxiLines() {
        // a chat page opened earlier and closed since
        OlympicFunction.getInstance(Robolectric.buildActivity(MainPageActivity.class).setup().destroy().get());
        say("奥运奖牌榜");
        assertNotNull(last(392));
        assertNotNull(last(393));
        say("我失恋了");
        // The line only needs to leave at least one guide button on the page.
        assertTrue(page.guide().getChildCount() > 0);
        say("最近有什么电影");
        assertTrue(hasText(770, "最近上映的电影有这些"));
        say("打车去机场");
        Intent didi = shadowOf(mpa).getNextStartedActivity();
        // Only the target class name of the started intent is checked.
        assertEquals("com.sdu.didi.openapi.DiDiWebActivity", didi.getComponent().getClassName());
    }

    @Test
    public void maturityTestAsksItsQuestionsAndGivesTheAge() {
        // The line is handed to functionProcess directly rather than typed into the input box.
        mpa.getFpc().getFc().functionProcess("测试");
        page.tap("测试我的心理成熟度");
        // Six rounds in all. Each round answers with the text of the first guide button, and the
        // button is read again every round so each answer comes from the buttons shown at that
        // point.
        for (int i = 0; i < 6; i++) {
            TextView first = (TextView) page.guide().getChildAt(0);
            type(first.getText().toString());
        }
        // The result line is matched by its prefix in direction 770.
        TestHost.await(() -> hasTextStarting(770, "你的心理年龄是"));
    }

    @Test
    public void aLineThatAnswersNoQuestionEndsTheTestAndGoesToTheChat() {
        mpa.getFpc().getFc().functionProcess("测试");
        page.tap("测试我的心理成熟度");
        say("今天天气怎么样");
        // A line that answers no question must leave the running module null and appear as an
        // ordinary line in direction 769.
        assertNull(mpa.getRunningModule());
        assertTrue(hasText(769, "今天天气怎么样"));
    }

    @Test
    public void horoscopeAsksTheSignThenGivesTodayAndTheWeek() {
        mpa.getFpc().getFc().functionProcess("星座");
        // The sign picker is a card of type 352. getView draws its row so that TestHost.find can
        // reach the button named after the sign.
        View card = adapter().getView(adapter().getPosition(last(352)), null, mpa.getListView());
        TestHost.find(card, "金牛座").performClick();
        TestHost.await(() -> hasTextStarting(770, "金牛座今日运势"));
        // The chosen sign must also be stored in preferences under the key star.
        TestHost.await(() -> "金牛座".equals(mpa.getPreferencesUtils().getString("star")));
        page.tap("要");
        page.tap("本周");
        TestHost.await(() -> hasTextStarting(770, "金牛座本周运势"));
    }

    @Test
    public void liaomeiQuizEndsOnItsAdviceCard() {
        type("教我撩妹");
        assertTrue(hasText(769, "教我撩妹"));
        // Clicks the first liao button up to five times, stopping as soon as a card of type 320
        // appears; the bound keeps a quiz that never ends from looping forever.
        for (int i = 0; i < 5 && last(320) == null; i++) {
            mpa.findViewById(R.id.btn_liao1).performClick();
            idle();
        }
        assertNotNull(last(320));
        // Once the advice card shows, the same button's text must have changed to the retry label.
        assertEquals("再来一次", ((TextView) mpa.findViewById(R.id.btn_liao1)).getText().toString());
    }

    @Test
    public void moviePicksShowThreeCardsAndTheDateButtonSharesOne() {
        type("推荐电影");
        // Exactly three cards of type 384 must be in the list, not just at least three.
        TestHost.await(() -> count(384) == 3);
        assertTrue(hasText(769, "推荐电影"));
        mpa.findViewById(R.id.btn_liao3).performClick();
        assertNotNull(last(385));
    }

    @Test
    public void djSkillOpensTheDjScreenWhichPlaysASong() {
        MediaHost.devices();
        type("小影DJ");
        mpa.findViewById(R.id.btn_liao2).performClick();
        // The DJ skill's button starts the index screen. That intent is kept because it is also
        // the request the chat page's result comes back under.
        Intent toIndex = shadowOf(mpa).getNextStartedActivity();
        Activity index = Robolectric.buildActivity(DjIndexActivity.class, toIndex).setup().get();
        index.findViewById(R.id.activity_dj_index_bt_create).performClick();
        Intent toPlay = shadowOf(index).getNextStartedActivity();
        // FLAG_ACTIVITY_FORWARD_RESULT passes the play screen's result past the index screen to
        // mpa. The receiveResult call below delivers it under the toIndex request.
        assertTrue((toPlay.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity play = Robolectric.buildActivity(DjPlayActivity.class, toPlay).setup().get();
        String name = ((TextView) play.findViewById(R.id.activity_dj_play_tv_playing_name)).getText().toString();
        // Keeps the file name of the last song whose name matches the name shown on the screen;
        // file stays null if no song matches.
        String file = null;
        for (Music m : Constants.MusicMap.values()) {
            file = m.getName().equals(name) ? m.getFilename() : file;
        }
        // the song's file, shipped with the app, plays
        MediaPlayer player = MediaHost.players.get(MediaHost.players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The expected source is the app files path joined with the song's file name, resolved
        // through the play activity.
        assertEquals(DataSource.toDataSource(play, Uri.fromFile(new File(Constants.buildFilesPath() + file))),
                shadowOf(player).getDataSource());
        // leaving the play screen ends the skill in the chat (its result is forwarded to the chat page)
        play.findViewById(R.id.toolbar_navigation).performClick();
        // Hands the play screen's result code and intent back to the chat page as the result of
        // the toIndex request.
        shadowOf(mpa).receiveResult(toIndex, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        assertTrue(hasText(770, "小影DJ结束"));
    }

    /**
     * CATEGORY_DEFAULT is added because startActivity only resolves an implicit intent to a filter
     * that carries that category.
     */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        return f;
    }

    private void say(String line) {
        final int before = adapter().getCount();
        type(line);
        // The count must grow by more than one item, for the typed line and at least one reply,
        // and the wait also goes on while the last item is of type 304.
        TestHost.await(() -> adapter().getCount() > before + 1 && !lastIsTyping());
    }

    private void type(String line) {
        ((EditText) mpa.findViewById(R.id.typing_space)).setText(line);
        // Sends whatever text the input box now holds, then idles so the page handles the send
        // before the caller checks anything.
        mpa.whenSendBtnClicked();
        idle();
    }

    private ChatAdapter adapter() {
        return mpa.getChatAdapter();
    }

    private boolean lastIsTyping() {
        // The count check comes first so an empty list never asks for item -1.
        return adapter().getCount() > 0 && adapter().getItem(adapter().getCount() - 1).getMsgType() == 304;
    }

    /** The last message of the type, its row drawn as the chat list draws it. */
    private ChatMessage last(int type) {
        // Searches from the newest item backwards, so the most recent message of the type wins;
        // drawing its row also checks that the adapter can render it.
        for (int i = adapter().getCount() - 1; i >= 0; i--) {
            if (adapter().getItem(i).getMsgType() == type) {
                assertNotNull(adapter().getView(i, null, mpa.getListView()));
                return adapter().getItem(i);
            }
        }
        return null;
    }

    private int count(int type) {
        int n = 0;
        for (int i = 0; i < adapter().getCount(); i++) {
            n += adapter().getItem(i).getMsgType() == type ? 1 : 0;
        }
        return n;
    }

    private boolean hasText(int direction, String text) {
        for (int i = 0; i < adapter().getCount(); i++) {
            ChatMessage m = adapter().getItem(i);
            // Calling equals on the expected text means a message whose text is null simply fails
            // to match.
            if (m.getDirection() == direction && text.equals(m.getMsg())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasTextStarting(int direction, String text) {
        for (int i = 0; i < adapter().getCount(); i++) {
            ChatMessage m = adapter().getItem(i);
            // startsWith needs a non-null message, so null texts are skipped here.
            if (m.getDirection() == direction && m.getMsg() != null && m.getMsg().startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
