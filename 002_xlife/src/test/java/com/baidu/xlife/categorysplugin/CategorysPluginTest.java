package com.baidu.xlife.categorysplugin;

import android.app.Application;
import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The categories plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategorysPluginTest {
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
        module.fromJson(new JSONObject("{name:'categorys', uri:'content://com.baidu.xlife/categorys', directory:'categorys',"
                + " file:'categorys.jar', pkg:'com.baidu.xlife.categorysplugin'}"));
        File jar = new File(ResourceUtil.getWorkDir(app), module.getFullPath());
        jar.getParentFile().mkdirs();
        Files.copy(new File("target/002_xlife-1.0.jar").toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
            b.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return b;
    }

    private String call(Bundle b) throws Exception {
        Calls calls = new Calls();
        client.execute("categorys", b, calls);
        return calls.end();
    }

    @Test
    public void citiesCategoriesAndACategorysPage() throws Exception {
        String cities = call(bundle("getCities"));
        assertTrue(cities, cities.startsWith("finish") && cities.contains("上海") && cities.contains("\"action\":\"getCities\""));
        assertTrue(call(bundle("getCategorys", "city_id=257")).contains("\"category\":[]"));
        JSONObject categories = new JSONObject(call(bundle("getCategorys", "city_id=131")).substring(8));
        assertEquals("getCategorys", categories.getString("action"));
        String[][] pages = {{"0", "131", "/h5/groupon/v1/home?city_id=131&"}, {"1", "289", "/h5/movie/v1/home?city_id=289&"}};
        for (String[] p : pages) {
            JSONObject category = categories.getJSONArray("category").getJSONObject(Integer.parseInt(p[0]));
            assertTrue(category.toString(), !category.has("url"));
            client.execute("categorys", bundle("operateXlifeCategory", "categoryKey=" + category.getString("categoryKey"),
                    "city_id=" + p[1]), new Calls());
            Intent started = null;
            for (int i = 0; i < 400 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                started = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            String path = started.getBundleExtra("bundle").getString("path");
            assertTrue(path, path.startsWith("http://xlife.baidu.com" + p[2]));
        }
    }

    @Test
    public void missingFieldsGiveThePluginsErrors() throws Exception {
        assertTrue(call(bundle("getCategorys")).matches("error: .*\"errno\":100001.*cityId.*"));
        assertTrue(call(bundle("operateXlifeCategory", "city_id=131")).matches("error: .*\"errno\":100001.*categoryKey.*"));
        assertTrue(call(bundle("getCity")).matches("error: .*\"errno\":100004.*"));
    }
}
