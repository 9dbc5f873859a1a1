/*
 * Drives MainPageActivity as a user would: it types a food line, presses send, and reads the chat
 * adapter's rows and the card list the last row shows. Unlike the plug-in tests, it starts the
 * server itself and installs the groupon module only in the test that wants it, so the other test
 * sees LifeClient refuse the config. Every wait pumps the main looper with time advanced, since
 * replies arrive asynchronously.
 */
package com.telvevel.xiaoying.Functions.food_recommend;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.xlife.Error;
import com.baidu.xlife.LifeClient;
import com.baidu.xlife.PluginHost;
import com.baidu.xlife.hostweb.WebActivity;
import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Food recommendation: a food line on the main page, the groupon plug-in's shop search, the shop cards, the shop page. */
@RunWith(RobolectricTestRunner.class)
public class FoodRecommendTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        AppApplication.getInstance().setUserId("u-food");
    }

    @After
    public void tearDown() {
        // LifeClient is a singleton, so it is closed after each test before the server stops.
        LifeClient.getInstance().close();
        server.stop();
    }

    /** Types the line and waits for a new reply row that is no typing row. */
    private static ChatMessage say(MainPageActivity a, String line, int type) throws Exception {
        // The count is taken before sending so the wait can tell new rows from old ones.
        int before = a.getChatAdapter().getCount();
        ((EditText) a.findViewById(R.id.typing_space)).setText(line);
        a.findViewById(R.id.send_btn).performClick();
        // More than one row must be added, the user's line plus a reply, and the last row must
        // have the wanted type. That skips interim typing rows.
        waitFor(() -> a.getChatAdapter().getCount() > before + 1 && last(a).getMsgType() == type);
        return last(a);
    }

    private static ChatMessage last(MainPageActivity a) {
        return a.getChatAdapter().getItem(a.getChatAdapter().getCount() - 1);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            // idleFor advances the looper clock 100 ms so delayed posts run, and 100 rounds bound
            // the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A final check after the loop makes a timeout fail here with a clear message.
        assertTrue("timed out", done.call());
    }

    /** The card row the chat list shows for its last message, laid out. */
    private static RecyclerView cards(MainPageActivity a) {
        // getView builds a fresh row for the last message, with no view to reuse.
        View row = a.getChatAdapter().getView(a.getChatAdapter().getCount() - 1, null, a.getListView());
        RecyclerView rv = (RecyclerView) row.findViewById(R.id.rv_itemselect);
        // The list is measured and laid out by hand, 4000 by 600 px, because it is attached to no
        // window. The width lets every card be laid out so findViewByPosition finds each one.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 600);
        return rv;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A position that was not laid out gives null here, so this depends on the wide layout
            // in cards().
            View card = rv.getLayoutManager().findViewByPosition(i);
            titles.add(((TextView) card.findViewById(R.id.item_food_recommend_tv_title)).getText() + " "
                    + ((TextView) card.findViewById(R.id.item_food_recommend_tv_distance)).getText());
        }
        return titles;
    }

    @Test
    public void foodLinesShowTheCitysShopsAsCardsAndATapOpensTheShop() throws Exception {
        // The groupon module is installed before the activity is built, so the first food line
        // finds the client ready.
        PluginHost.behindTheConfigCheck(app, "groupon", "target/004_grouponplugin-1.0.jar");
        MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class).setup().get();

        // 390 is the message type of the card reply that say waits for.
        say(a, "北京有什么好吃的", 390);
        // The row before the cards holds the text reply.
        assertEquals("小影为你找了找北京的美食", a.getChatAdapter().getItem(a.getChatAdapter().getCount() - 2).getMsg());
        assertEquals(Arrays.asList("蜀香火锅(中关村店) 北京", "老成都川菜馆 北京", "牛排西餐厅 北京", "麻辣火锅城 北京"),
                titles(cards(a)));

        say(a, "上海有什么火锅餐厅", 390);
        // Kept so its first card can be tapped after later messages have been added.
        RecyclerView shanghai = cards(a);
        assertEquals(Arrays.asList("外滩火锅 上海"), titles(shanghai));

        say(a, "上海有什么寿司餐厅", 390);
        // For a query with no shops, the text row gives the no-result message and the card row is
        // empty.
        assertEquals(a.getString(R.string.msg_no_result_food), a.getChatAdapter().getItem(a.getChatAdapter().getCount() - 2).getMsg());
        assertEquals(0, cards(a).getAdapter().getItemCount());
        // Tapping a card in an earlier row still opens that shop's page.
        shanghai.getLayoutManager().findViewByPosition(0).performClick();
        Intent started = null;
        // Waits up to 200 rounds of 25 ms for the started WebActivity.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getBundleExtra("bundle").getString("path");
        assertTrue(path, path.contains("/groupon/v1/shop/detail?") && path.contains("shop_id=2001"));
    }

    @Test
    public void withTheConfigRefusedAFoodLineIsAnsweredThatNothingWasFound() throws Exception {
        MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Without behindTheConfigCheck, init fails when the activity starts, and the error code
        // and message are shown as a toast.
        assertEquals(Error.ERROR_LOAD_CONFIG + " : " + Error.MESSAGE_LOAD_CONFIG, ShadowToast.getTextOfLatestToast());

        // Type 256 is the plain reply row. Without a client, the food line gets the no-result
        // text.
        assertEquals(a.getString(R.string.msg_no_result_food), say(a, "北京有什么好吃的", 256).getMsg());
    }
}
