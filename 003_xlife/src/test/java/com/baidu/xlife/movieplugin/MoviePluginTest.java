/*
 * Loads the movie plug-in and walks its actions: data reads for two cities, a signed-in order
 * flow, and the errors for missing sign-in, missing fields and unknown actions. The order test
 * shares server state across its calls, so their order matters. A seat sold by the first order
 * makes the third fail, and the deletion has to come after the confirmed order is read back.
 */
package com.baidu.xlife.movieplugin;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.xlife.LifeClient;
import com.baidu.xlife.PluginHost;
import com.baidu.xlife.PluginHost.Calls;
import com.baidu.xlife.hostweb.WebActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import standin.server.XlifeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoviePluginTest {
    @Rule
    public final PluginHost host = new PluginHost("movie", "target/003_xlife-1.0.jar");
    private final Application app = RuntimeEnvironment.getApplication();
    private final LifeClient client = LifeClient.getInstance();

    /** A bundle of the action and "key=value" pairs; "datestamp" goes in as a long. */
    private static Bundle bundle(String action, String... kv) {
        // Only datestamp is converted, and a non-numeric value makes parseLong throw.
        Bundle b = PluginHost.bundle(action, kv);
        if (b.containsKey("datestamp")) {
            // putLong replaces the string under the same key, so the plug-in reads a long.
            b.putLong("datestamp", Long.parseLong(b.getString("datestamp")));
        }
        return b;
    }

    private String call(Bundle b) throws Exception {
        return PluginHost.call("movie", b);
    }

    @Test
    public void eachActionReturnsTheServersDataForItsInput() throws Exception {
        // Each row holds the action, its '|'-separated key=value pairs, and a fragment the finish
        // result must contain.
        String[][] cases = {
            {"operateMoviePage", "city_id=131", "三里屯影院"}, {"operateMoviePage", "city_id=289", "人民广场影城"},
            {"operateOnShowMovieList", "city_id=131", "星际远航"}, {"operateOnShowMovieList", "city_id=289", "山海"},
            {"operateUpComeMovieList", "city_id=131", "明日之后"}, {"operateUpComeMovieList", "city_id=289|page_no=2|page_size=1", "\"list\":[]"},
            {"operateMovieDetail", "movie_id=m1", "虫洞"}, {"operateMovieDetail", "movie_id=m2", "钢琴家"},
            {"operateMovieSchedule", "city_id=131|movie_id=m1", "IMAX厅"}, {"operateMovieSchedule", "city_id=289|movie_id=m2", "3号厅"},
            {"operateMovieComment", "movie_id=m1", "画面很震撼"}, {"operateMovieComment", "movie_id=m2", "温暖的小故事"},
            {"operateCinemaList", "city_id=131", "三里屯影院"}, {"operateCinemaList", "city_id=289", "人民广场影城"},
            {"operateCinemaDetatil", "city_id=131|cinema_id=c1", "中关村大街15号"}, {"operateCinemaDetatil", "city_id=289|cinema_id=c3", "西藏中路2号"},
            {"operateCinemaComment", "city_id=131|cinema_id=c1", "停车方便"}, {"operateCinemaComment", "city_id=289|cinema_id=c3", "地铁直达"},
            {"operateCinemaSchedule", "city_id=131|cinema_id=c1", "城市之光"}, {"operateCinemaSchedule", "city_id=289|cinema_id=c3", "山海"},
            {"getCinemaFilter", "city_id=131", "银河影院"}, {"getCinemaFilter", "city_id=289", "黄浦区"},
            {"operateSeat", "movie_id=m1|cinema_id=c1|seq_id=s1|datestamp=1717171200|second_from=68400", "\"row\":5,\"col\":8"},
            {"operateSeat", "movie_id=m3|cinema_id=c3|seq_id=s4|datestamp=1717171200|second_from=64800", "\"hall\":\"1号厅\""},
        };
        for (String[] c : cases) {
            // The pipe is escaped because split takes a regex, and a bare '|' would split between
            // every character.
            String result = call(bundle(c[0], c[1].split("\\|")));
            assertTrue(c[0] + " " + c[1] + ": " + result, result.startsWith("finish") && result.contains(c[2])
                    && result.contains("\"action\":\"" + c[0] + "\""));
        }
    }

    @Test
    public void signedInUserPlacesListsConfirmsAndDeletesOrders() throws Exception {
        // The value openSession returns is set as the BDUSS cookie for .baidu.com. The order
        // actions need it; without it they open sign-in instead, as the next test shows.
        CookieManager.getInstance().setCookie(".baidu.com", "BDUSS=" + XlifeRoutes.openSession("lin"));
        // Two seats, 1_1 and 1_2, for showing s2 are expected to cost 7800 in total.
        String first = call(bundle("placeOrder", "movie_id=m2", "cinema_id=c1", "seq_id=s2", "seat_info=1_1,1_2"));
        assertTrue(first, first.contains("\"amount\":7800"));
        String second = call(bundle("placeOrder", "movie_id=m3", "cinema_id=c3", "seq_id=s4", "seat_info=2_2"));
        assertTrue(second, second.contains("\"amount\":4200"));
        // Seat 1_2 already went to the first order, so this order fails with 2004.
        assertTrue(call(bundle("placeOrder", "movie_id=m2", "cinema_id=c1", "seq_id=s2", "seat_info=1_2"))
                .matches("error: .*\"errno\":2004.*sold.*"));
        // The first order's id is read from its finish JSON after dropping "finish: ".
        String id = new JSONObject(first.substring(8)).getString("order_id");
        // Both successful orders are listed, and the refused one is not.
        assertTrue(call(bundle("operateMovieOrder")).contains("\"total\":2"));
        assertTrue(call(bundle("operateMovieOrderConfirm", "order_id=" + id)).contains("\"status\":\"paid\""));
        assertTrue(call(bundle("operateMovieOrderDetail", "order_id=" + id)).contains("\"status\":\"paid\""));
        // After the confirm, only the second order is still unpaid, and it is found by its seat
        // 2_2.
        assertTrue(call(bundle("operateMovieOrder", "status=unpaid")).contains("\"seat_info\":\"2_2\""));
        assertTrue(call(bundle("deleteMovieOrder", "order_id=" + id)).startsWith("finish"));
        // Once deleted, the order is no longer found and the call gives errno 2001.
        assertTrue(call(bundle("operateMovieOrderDetail", "order_id=" + id)).matches("error: .*\"errno\":2001.*"));
    }

    @Test
    public void orderActionsNeedSignInAndMissingFieldsGiveThePluginsErrors() throws Exception {
        // Without a cookie, an order action opens a page in WebActivity rather than finishing. The
        // bundle's text is checked for the sign-in host.
        client.execute("movie", bundle("operateMovieOrder"), new Calls());
        Intent started = PluginHost.startedActivity(app);
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBundleExtra("bundle").toString(), started.getBundleExtra("bundle").toString().contains("wappass"));
        assertTrue(call(bundle("operateMovieDetail")).matches("error: .*\"errno\":100001.*movie_id.*"));
        assertTrue(call(bundle("operateMovieSchedule", "movie_id=m1")).matches("error: .*\"errno\":100001.*city_id.*"));
        // Every field except second_from is given, so the error names it.
        assertTrue(call(bundle("operateSeat", "movie_id=m1", "cinema_id=c1", "seq_id=s1")).matches("error: .*100001.*second_from.*"));
        assertTrue(call(bundle("operateMovies")).matches("error: .*\"errno\":100004.*"));
        String view = null;
        // option=showView makes the detail action open a page instead of returning data.
        client.execute("movie", bundle("operateMovieDetail", "option=showView", "movie_id=m1"), new Calls());
        // Polls up to 400 rounds of 25 ms until a started activity's bundle has a path.
        for (int i = 0; i < 400 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(app).getNextStartedActivity();
            view = started == null ? null : started.getBundleExtra("bundle").getString("path");
        }
        assertTrue(view, view.startsWith("http://xlife.baidu.com/h5/movie/v1/movie/detail?movie_id=m1&"));
    }
}
