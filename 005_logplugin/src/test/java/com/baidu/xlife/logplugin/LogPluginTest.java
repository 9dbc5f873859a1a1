package com.baidu.xlife.logplugin;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeClient;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.handlers.EngineCommandRegistry;
import com.baidu.xlife.engine.plugin.PluginExecutor;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;
import standin.server.XlifePluginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The log plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPluginTest {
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
        module.fromJson(new JSONObject("{name:'log', uri:'content://com.baidu.xlife/log', directory:'log',"
                + " file:'log.jar', pkg:'com.baidu.xlife.logplugin'}"));
        File jar = new File(ResourceUtil.getWorkDir(app), module.getFullPath());
        jar.getParentFile().mkdirs();
        Files.copy(new File("target/005_logplugin-1.0.jar").toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        client.execute("log", b, calls);
        return calls.end();
    }

    /** Log files of an earlier run, as FileLogService leaves them after an error: two folders, four and one files. */
    private File[] earlierRunLogs() throws Exception {
        File[] dirs = {new File(app.getFilesDir(), "xlog/files/1700000000000"), new File(app.getFilesDir(), "xlog/files/1700000000001")};
        for (int i = 1; i <= 5; i++) {
            File dir = dirs[i < 5 ? 0 : 1];
            dir.mkdirs();
            Files.write(new File(dir, String.valueOf(i < 5 ? i : 1)).toPath(), ("E/xlife: error " + i + " 100%").getBytes("UTF-8"));
        }
        return dirs;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void loadingStartsTheUploadOfTheNewestLogFilesOnWifi() throws Exception {
        XlifePluginRoutes.LOGS.clear();
        File[] dirs = earlierRunLogs();
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("finish: {}", call(bundle("startUploadLogAsyn")));
        for (int i = 0; i < 200 && (dirs[0].exists() || dirs[1].exists()); i++) {
            Thread.sleep(50);
        }
        assertFalse(dirs[0].exists() || dirs[1].exists());
        assertEquals("[1700000000000/2, 1700000000000/3, 1700000000000/4, 1700000000001/1]",
                new java.util.TreeSet<>(XlifePluginRoutes.LOGS.keySet()).toString());
        assertEquals("E/xlife: error 3 100%", XlifePluginRoutes.LOGS.get("1700000000000/3"));
        assertEquals(2, app.getSharedPreferences("xlife", 0).getInt("key_max_log_files_onetime", 0));
        assertTrue(call(bundle("stopUpload")).matches("error: .*\"errno\":100004.*"));
    }

    @Test
    public void withoutWifiTheConfigIsReadButNoLogLeaves() throws Exception {
        XlifePluginRoutes.LOGS.clear();
        File[] dirs = earlierRunLogs();
        network(ConnectivityManager.TYPE_MOBILE);
        call(bundle("startUploadLogAsyn"));
        for (int i = 0; i < 200 && app.getSharedPreferences("xlife", 0).getLong("key_max_log_file_size", 0) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(32 * 1024, app.getSharedPreferences("xlife", 0).getLong("key_max_log_file_size", 0));
        Thread.sleep(200);
        assertTrue(dirs[0].list().length == 4 && dirs[1].exists() && XlifePluginRoutes.LOGS.isEmpty());
    }
}
