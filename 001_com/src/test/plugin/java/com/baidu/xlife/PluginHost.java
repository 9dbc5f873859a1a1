/*
 * A JUnit rule and static helpers that put one plug-in jar behind LifeClient for a Robolectric
 * test and drive calls through it. before() starts the StandInServer as proxy and then installs
 * the module. after() closes the shared LifeClient and then stops the server. Calls collects a
 * call's callbacks in a queue, and end() and startedActivity() pump the main looper while polling
 * because results are posted there. call() ties these together: it executes a call, then waits for
 * finish or error.
 */
package com.baidu.xlife;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.handlers.EngineCommandRegistry;
import com.baidu.xlife.engine.plugin.PluginExecutor;
import com.baidu.xlife.upgrade.ModuleInfo;
import com.baidu.xlife.upgrade.ResourceUtil;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper the plug-in modules share (added to their test sources): as a rule, the stand-in server as proxy and
 * one plug-in behind LifeClient's config check for each test.
 */
public final class PluginHost extends ExternalResource {
    /**
     * The module name, which becomes the module's uri, directory, jar file and package in
     * behindTheConfigCheck.
     */
    private final String name;
    /**
     * The path of the built plug-in jar, relative to the test run's working directory.
     */
    private final String jarPath;
    private StandInServer server;

    public PluginHost(String name, String jarPath) {
        this.name = name;
        this.jarPath = jarPath;
    }

    @Override
    protected void before() throws Throwable {
        // Port 0 asks for any free port.
        server = StandInServer.start(0).useAsProxy();
        behindTheConfigCheck(RuntimeEnvironment.getApplication(), name, jarPath);
    }

    @Override
    protected void after() {
        // LifeClient is a singleton shared by all tests, so it is closed after each one.
        LifeClient.getInstance().close();
        server.stop();
    }

    /**
     * Lets LifeClient.init refuse the unsigned config, then sets up what a signed config naming the module
     * registers: the engine's commands and the module "com.baidu.xlife.{name}plugin" loaded from the given jar.
     */
    public static void behindTheConfigCheck(Application app, String name, String jarPath) throws Exception {
        LifeClient client = LifeClient.getInstance();
        try {
            // An empty Bundle carries no signed config, so init must throw ERROR_LOAD_CONFIG.
            // Reaching fail means the check no longer refuses it.
            client.init(app, new Bundle());
            fail("init passed the config check");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_LOAD_CONFIG, e.getErrorCode());
        }
        EngineCommandRegistry.registerAll(app);
        ModuleInfo module = new ModuleInfo();
        module.fromJson(new JSONObject("{name:'" + name + "', uri:'content://com.baidu.xlife/" + name + "', directory:'"
                + name + "', file:'" + name + ".jar', pkg:'com.baidu.xlife." + name + "plugin'}"));
        // The jar goes where ModuleInfo's full path points inside the work dir, replacing any copy
        // an earlier test left.
        File jar = new File(ResourceUtil.getWorkDir(app), module.getFullPath());
        jar.getParentFile().mkdirs();
        Files.copy(new File(jarPath).toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The executor is registered under the module's uri, the name the module is addressed by.
        EngineManager.getInstance().registerProcessor(module.getUri(), new PluginExecutor(app, module.getUri(), module));
        // LifeClient keeps its initialized flag in a private AtomicBoolean. Setting it by
        // reflection lets execute accept calls even though init threw.
        Field initialized = LifeClient.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(client)).set(true);
    }

    /** Records the callbacks a call gets. */
    public static class Calls implements ILifeCallback {
        /**
         * An unbounded, thread-safe queue, since callbacks may come from other threads. Each entry
         * is the callback kind and its JSON.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public void onPreExecute(JSONObject o) { events.add(new Object[]{"pre", o}); }
        public void onUpdate(JSONObject o) { events.add(new Object[]{"update", o}); }
        public void onFinish(JSONObject o) { events.add(new Object[]{"finish", o}); }
        public void onError(JSONObject o) { events.add(new Object[]{"error", o}); }

        /** Runs the main looper until the call ends; returns "finish: ..." or "error: ...". */
        public String end() throws InterruptedException {
            // 400 rounds of up to 25 ms each give the call about 10 s. Pre and update events are
            // taken from the queue and dropped.
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] e = events.poll(25, TimeUnit.MILLISECONDS);
                if (e != null && (e[0].equals("finish") || e[0].equals("error"))) {
                    // Callers that parse a finish result drop its first eight characters, the
                    // length of "finish: ".
                    return e[0] + ": " + e[1];
                }
            }
            throw new AssertionError("no end");
        }
    }

    /** A bundle of the action and "key=value" pairs. */
    public static Bundle bundle(String action, String... kv) {
        Bundle b = new Bundle();
        b.putString("action", action);
        for (String pair : kv) {
            // Splits at the first '=', so "a=b=c" gives key a and value b=c. A pair with no '='
            // makes indexOf return -1, and substring throws.
            b.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return b;
    }

    /** Calls the module through LifeClient and waits for the call's end ("finish: ..." or "error: ..."). */
    public static String call(String name, Bundle b) throws Exception {
        Calls calls = new Calls();
        // A fresh Calls for each call, so events from an earlier call never end this one.
        LifeClient.getInstance().execute(name, b, calls);
        return calls.end();
    }

    /** Runs the main looper until an activity is started (up to 10 s); null if none is. */
    public static Intent startedActivity(Application app) throws InterruptedException {
        Intent started = null;
        // Idles the main looper, then sleeps so work on other threads can post back, then checks
        // for a started activity. 400 rounds of 25 ms give about 10 s.
        for (int i = 0; i < 400 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }
}
