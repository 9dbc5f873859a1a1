package com.baidu.xlife.movieplugin;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeClient;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.handlers.EngineCommandRegistry;
import com.baidu.xlife.engine.plugin.PluginExecutor;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.upgrade.ModuleInfo;
import com.baidu.xlife.upgrade.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;
import standin.server.XlifeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The movie plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoviePluginTest {
    private StandInServer server;
    private Application app;
    private LifeClient client;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        client = LifeClient.getInstance();
        try {
            client.init(app, new Bundle());
            fail("init passed the config check");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_LOAD_CONFIG, e.getErrorCode());
        }
        // Behind the check: what a signed config naming this module registers.
        EngineCommandRegistry.registerAll(app);
        ModuleInfo module = new ModuleInfo();
        module.fromJson(new JSONObject("{name:'movie', uri:'content://com.baidu.xlife/movie', directory:'movie',"
                + " file:'movie.jar', pkg:'com.baidu.xlife.movieplugin'}"));
        File jar = new File(ResourceUtil.getWorkDir(app), module.getFullPath());
        jar.getParentFile().mkdirs();
        Files.copy(new File("target/003_xlife-1.0.jar").toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        EngineManager.getInstance().registerProcessor(module.getUri(), new PluginExecutor(app, module.getUri(), module));
        Field initialized = LifeClient.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(client)).set(true);
    }

    @After
    public void tearDown() {
        client.close();
        server.stop();
    }

    /** Records the callbacks a call gets. */
    static class Calls implements ILifeCallback {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public void onPreExecute(JSONObject o) { events.add(new Object[]{"pre", o}); }
        public void onUpdate(JSONObject o) { events.add(new Object[]{"update", o}); }
        public void onFinish(JSONObject o) { events.add(new Object[]{"finish", o}); }
        public void onError(JSONObject o) { events.add(new Object[]{"error", o}); }

        /** Runs the main looper until the call ends; returns "finish: ..." or "error: ...". */
        String end() throws InterruptedException {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] e = events.poll(25, TimeUnit.MILLISECONDS);
                if (e != null && (e[0].equals("finish") || e[0].equals("error"))) {
                    return e[0] + ": " + e[1];
                }
            }
            throw new AssertionError("no end");
        }
    }

    /** A bundle of the action and "key=value" pairs. */
    private static Bundle bundle(String action, String... kv) {
        Bundle b = new Bundle();
        b.putString("action", action);
        for (String pair : kv) {
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (key.equals("datestamp")) {
                b.putLong(key, Long.parseLong(value));
            } else {
                b.putString(key, value);
            }
        }
        return b;
    }

    private String call(Bundle b) throws Exception {
        Calls calls = new Calls();
        client.execute("movie", b, calls);
        return calls.end();
    }

    @Test
    public void eachActionReturnsTheServersDataForItsInput() throws Exception {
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
            String result = call(bundle(c[0], c[1].split("\\|")));
            assertTrue(c[0] + " " + c[1] + ": " + result, result.startsWith("finish") && result.contains(c[2])
                    && result.contains("\"action\":\"" + c[0] + "\""));
        }
    }

    @Test
    public void signedInUserPlacesListsConfirmsAndDeletesOrders() throws Exception {
        CookieManager.getInstance().setCookie(".baidu.com", "BDUSS=" + XlifeRoutes.openSession("lin"));
        String first = call(bundle("placeOrder", "movie_id=m2", "cinema_id=c1", "seq_id=s2", "seat_info=1_1,1_2"));
        assertTrue(first, first.contains("\"amount\":7800"));
        String second = call(bundle("placeOrder", "movie_id=m3", "cinema_id=c3", "seq_id=s4", "seat_info=2_2"));
        assertTrue(second, second.contains("\"amount\":4200"));
        assertTrue(call(bundle("placeOrder", "movie_id=m2", "cinema_id=c1", "seq_id=s2", "seat_info=1_2"))
                .matches("error: .*\"errno\":2004.*sold.*"));
        String id = new JSONObject(first.substring(8)).getString("order_id");
        assertTrue(call(bundle("operateMovieOrder")).contains("\"total\":2"));
        assertTrue(call(bundle("operateMovieOrderConfirm", "order_id=" + id)).contains("\"status\":\"paid\""));
        assertTrue(call(bundle("operateMovieOrderDetail", "order_id=" + id)).contains("\"status\":\"paid\""));
        assertTrue(call(bundle("operateMovieOrder", "status=unpaid")).contains("\"seat_info\":\"2_2\""));
        assertTrue(call(bundle("deleteMovieOrder", "order_id=" + id)).startsWith("finish"));
        assertTrue(call(bundle("operateMovieOrderDetail", "order_id=" + id)).matches("error: .*\"errno\":2001.*"));
    }

    @Test
    public void orderActionsNeedSignInAndMissingFieldsGiveThePluginsErrors() throws Exception {
        client.execute("movie", bundle("operateMovieOrder"), new Calls());
        Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBundleExtra("bundle").toString(), started.getBundleExtra("bundle").toString().contains("wappass"));
        assertTrue(call(bundle("operateMovieDetail")).matches("error: .*\"errno\":100001.*movie_id.*"));
        assertTrue(call(bundle("operateMovieSchedule", "movie_id=m1")).matches("error: .*\"errno\":100001.*city_id.*"));
        assertTrue(call(bundle("operateSeat", "movie_id=m1", "cinema_id=c1", "seq_id=s1")).matches("error: .*100001.*second_from.*"));
        assertTrue(call(bundle("operateMovies")).matches("error: .*\"errno\":100004.*"));
        String view = null;
        client.execute("movie", bundle("operateMovieDetail", "option=showView", "movie_id=m1"), new Calls());
        for (int i = 0; i < 400 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(app).getNextStartedActivity();
            view = started == null ? null : started.getBundleExtra("bundle").getString("path");
        }
        assertTrue(view, view.startsWith("http://xlife.baidu.com/h5/movie/v1/movie/detail?movie_id=m1&"));
    }
}
