package com.baidu.xlife;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.engine.command.handlers.EngineCommandRegistry;
import com.baidu.xlife.upgrade.UpgradeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The xlife SDK's jobs, called through LifeClient as the app calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XlifeJobsTest {
    private StandInServer server;
    private Application app;
    private LifeClient client;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        client = LifeClient.getInstance();
    }

    @After
    public void tearDown() {
        LifeClient.getInstance().close();
        server.stop();
    }

    /** Records the callbacks a call gets. */
    static class Calls implements ILifeCallback {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public void onPreExecute(JSONObject o) { events.add(new Object[]{"pre", o}); }
        public void onUpdate(JSONObject o) { events.add(new Object[]{"update", o}); }
        public void onFinish(JSONObject o) { events.add(new Object[]{"finish", o}); }
        public void onError(JSONObject o) { events.add(new Object[]{"error", o}); }

        /** Runs the main looper until the callback of this kind comes; another end fails the test. */
        JSONObject await(String kind) throws InterruptedException {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] e = events.poll(25, TimeUnit.MILLISECONDS);
                if (e != null && e[0].equals(kind)) {
                    return (JSONObject) e[1];
                } else if (e != null && (e[0].equals("finish") || e[0].equals("error"))) {
                    throw new AssertionError("expected " + kind + ", got " + e[0] + " " + e[1]);
                }
            }
            throw new AssertionError("no " + kind);
        }
    }

    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    /** init as the app calls it; no signed config.json ships, so it ends in the load-config error. */
    private void initWithoutConfig() {
        try {
            client.init(app, bundle("debug", "true", "app_id", "xiaoying"));
            fail("init passed the config check");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_LOAD_CONFIG, e.getErrorCode());
        }
    }

    /** Behind the config check: the state a loaded config leaves, set up by the test alone. */
    private void initBehindConfigCheck() throws Exception {
        initWithoutConfig();
        EngineCommandRegistry.registerAll(app);
        EngineManager.getInstance().initialize(app, UpgradeManager.getInstance().getModuleConfig());
        Field f = LifeClient.class.getDeclaredField("initialized");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(client)).set(true);
    }

    @Test
    public void initWithoutSignedConfigFailsAndExecuteStaysClosed() throws Exception {
        initWithoutConfig();
        assertTrue(new java.io.File(app.getFilesDir(), "xlifeJump.html").exists());
        try {
            client.execute("engine", bundle("action", "getCityByLatLng"), new Calls());
            fail("execute before init");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_UNINITIALIZED, e.getErrorCode());
        }
    }

    @Test
    public void illegalXlifeUriAndUnregisteredModuleAreReported() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        client.execute("content://com.baidu.xlife/?action=x", null, calls);
        assertEquals(Error.ERROR_URI_ILLEGAL, calls.await("error").getInt("errno"));
        try {
            client.execute("content://com.baidu.xlife/a?=b", null, null);
            fail("illegal uri without callback");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_URI_ILLEGAL, e.getErrorCode());
        }
        client.execute("groupon", bundle("action", "operateShopList"), calls);
        JSONObject error = calls.await("error");
        assertEquals(Error.ERROR_URI_ILLEGAL, error.getInt("errno"));
        assertEquals("engine", error.getString("action"));
    }

    @Test
    public void engineGetsCityByLatLng() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        client.getCityByLatLng("31.22", "121.48", calls);
        JSONObject city = calls.await("finish");
        assertEquals("289", city.getString("city_id"));
        assertEquals("getCityByLatLng", city.getString("action"));
        client.execute("engine", bundle("action", "getCityByLatLng", "lat", "0", "lng", "0"), calls);
        assertEquals("no city at this position", calls.await("error").getString("errmsg"));
        client.execute("engine", bundle("action", "getCityByLatLng"), calls);
        assertEquals(Error.ERROR_PARAM_NULL, calls.await("error").getInt("errno"));
        client.execute("engine", bundle("action", "noSuchAction"), calls);
        assertEquals(Error.ERROR_ACTION, calls.await("error").getInt("errno"));
    }

    @Test
    public void engineSetsNetworkTimeout() throws Exception {
        initBehindConfigCheck();
        Bundle b = bundle("action", "setParameters");
        b.putInt("ParamNetworkTimeout", 5000);
        EngineManager.getInstance().execute(UriCommand.create("engine", b, null));
        assertEquals("5000", IdentityManager.getInstance().getSavedValue("ParamNetworkTimeout"));
        b.putInt("ParamNetworkTimeout", -1);
        client.execute("engine", b, null);
        for (int i = 0; i < 100 && !"30000".equals(IdentityManager.getInstance().getSavedValue("ParamNetworkTimeout")); i++) {
            Thread.sleep(20);
        }
        assertEquals("30000", IdentityManager.getInstance().getSavedValue("ParamNetworkTimeout"));
    }

    @Test
    public void runtimeConfigOpensChecksAndCloses() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        String uri = "content://com.baidu.xlife/runtime?configItem=status_bar&action=";
        client.execute(uri + "openRuntimeConfig&statusBarAlpha=0.5", null, calls);
        assertTrue(calls.await("finish").getBoolean("open"));
        client.execute(uri + "getRuntimeConfig", null, calls);
        assertEquals("0.5", calls.await("finish").getString("statusBarAlpha"));
        client.execute(uri + "closeRuntimeConfig", null, calls);
        calls.await("finish");
        client.execute(uri + "checkRuntimeConfig", null, calls);
        assertEquals(false, calls.await("finish").getBoolean("open"));
        client.execute("runtime", bundle("action", "openRuntimeConfig"), calls);
        assertEquals(Error.ERROR_PARAM_NULL, calls.await("error").getInt("errno"));
    }

    @Test
    public void identityInfoCarriesDeviceAndCity() throws Exception {
        initBehindConfigCheck();
        LocationInfo location = new LocationInfo("39.9", "116.4");
        location.setCityId("131");
        location.setCityName("北京");
        client.setLocationInfo(location);
        IdentityInfo info = (IdentityInfo) EngineManager.getInstance().execute(UriCommand.create("getIdentityInfo", null, null));
        assertEquals("131", info.getCityId());
        assertEquals(32, info.getCuid().length());
        assertTrue(info.getDeviceInfo().contains("manu_id=1000"));
    }
}
