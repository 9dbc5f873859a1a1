package com.baidu.xlife.grouponplugin;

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

/** The groupon plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrouponPluginTest {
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
        module.fromJson(new JSONObject("{name:'groupon', uri:'content://com.baidu.xlife/groupon', directory:'groupon',"
                + " file:'groupon.jar', pkg:'com.baidu.xlife.grouponplugin'}"));
        File jar = new File(ResourceUtil.getWorkDir(app), module.getFullPath());
        jar.getParentFile().mkdirs();
        Files.copy(new File("target/004_grouponplugin-1.0.jar").toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        client.execute("groupon", b, calls);
        return calls.end();
    }

    @Test
    public void getDataReturnsTheServersDataForEachAction() throws Exception {
        String[][] cases = {
            {"getDistricts", "city_id=131", "海淀区"}, {"operateDistricts", "city_id=289", "黄浦区"},
            {"getCategory", "city_id=131", "休闲娱乐"}, {"operateCategory", "city_id=289", "美食"},
            {"getShopList", "city_id=131", "蜀香火锅"}, {"operateShopList", "city_id=289", "外滩火锅"},
            {"getShopDetail", "shop_id=1001", "中关村大街1号"}, {"operateShopDetail", "shop_id=2002", "虹桥路1号"},
            {"getDealList", "city_id=131", "川菜四人餐"}, {"operateDealList", "city_id=289", "西餐双人套餐"},
            {"getDealDetail", "deal_id=d101", "双人火锅套餐"}, {"operateDealDetail", "deal_id=d202", "西餐双人套餐"},
            {"getDealShopList", "deal_id=d102|city_id=131", "麻辣火锅城"}, {"operateDealShopList", "deal_id=d201|city_id=289", "外滩火锅"},
            {"showGrouponHomePage", "city_id=131", "火锅代金券"}, {"operateGrouponHomePage", "city_id=289", "外滩火锅双人餐"},
            {"showGrouponOrderPage", "", "\"total\":0"}, {"operateGrouponOrderPage", "", "\"list\":[]"},
        };
        for (String[] c : cases) {
            Bundle b = bundle(c[0], ("option=getData|provider_id=nuomi|" + c[1]).split("\\|"));
            String result = call(b);
            assertTrue(c[0] + " " + c[1] + ": " + result, result.startsWith("finish") && result.contains(c[2])
                    && result.contains("\"action\":\"" + c[0] + "\""));
        }
    }

    @Test
    public void showViewOpensTheServersPageInTheWebScreen() throws Exception {
        String[][] cases = {
            {"showGrouponHomePage", "city_id=131", "/groupon/v1/home?"}, {"showGrouponOrderPage", "", "/groupon/v1/order/list?"},
            {"getDistricts", "city_id=131", "/common/district?"}, {"getCategory", "city_id=289", "/common/category?"},
            {"getShopList", "city_id=289", "/shop/list?"}, {"getShopDetail", "shop_id=1001", "shop_id=1001"},
            {"getDealList", "city_id=131", "/deal/list?"}, {"getDealDetail", "deal_id=d101", "deal_id=d101"},
            {"getDealShopList", "deal_id=d102|city_id=131", "/deal/shoplist?"},
        };
        for (String[] c : cases) {
            client.execute("groupon", bundle(c[0], ("option=showView|provider_id=nuomi|" + c[1]).split("\\|")), new Calls());
            Intent started = null;
            for (int i = 0; i < 400 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                started = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(c[0], WebActivity.class.getName(), started.getComponent().getClassName());
            String path = started.getBundleExtra("bundle").getString("path");
            assertTrue(c[0] + ": " + path, path.startsWith("http://xlife.baidu.com/h5/groupon/v1/") && path.contains(c[2]));
        }
    }

    @Test
    public void missingOrInvalidFieldsGiveThePluginsErrorsAndServerErrorsPassThrough() throws Exception {
        assertTrue(call(bundle("getShopDetail", "option=getData", "provider_id=nuomi"))
                .matches("error: .*\"errno\":100001.*shop_id.*"));
        assertTrue(call(bundle("getShopList")).matches("error: .*\"errno\":100001.*option.*"));
        assertTrue(call(bundle("getShopList", "option=getData", "data_type=html", "city_id=131"))
                .matches("error: .*\"errno\":100007.*data_type=html.*"));
        assertTrue(call(bundle("getShopLists", "option=getData")).matches("error: .*\"errno\":100004.*"));
        assertTrue(call(bundle("getShopDetail", "option=getData", "provider_id=nuomi", "shop_id=9"))
                .matches("error: .*\"errno\":2001.*shop_id 9 not found.*"));
    }
}
