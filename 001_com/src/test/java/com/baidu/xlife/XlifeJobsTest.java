/*
 * Drives the xlife SDK through LifeClient under Robolectric, with a local server that setUp starts
 * as the proxy and tearDown stops after closing the client. init always ends at the config check
 * here, so most tests call initBehindConfigCheck, which repeats init's later steps and sets
 * LifeClient's private initialized flag by reflection. Replies come back through Calls, whose
 * await pumps the main looper while polling its queue. Web screens are found by pumping until an
 * activity start is recorded and are then built with Robolectric; their JS bridge is reached by
 * feeding onJsPrompt a JSON call. A shadow gives LocalSocket a per-process set of bound names, so
 * binding one name twice fails.
 */
package com.baidu.xlife;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.engine.command.handlers.EngineCommandRegistry;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.push.XlifePushManager;
import com.baidu.xlife.upgrade.ResourceUtil;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;
import standin.server.XlifeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The xlife SDK's jobs, called through LifeClient as the app calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = XlifeJobsTest.LocalSocketOnThisHost.class)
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
        // The client is closed before the server stops. After close, execute fails with
        // ERROR_UNINITIALIZED, as the last test shows, so each test starts from an uninitialized
        // singleton.
        LifeClient.getInstance().close();
        server.stop();
    }

    /** The device's abstract local sockets (the SDK's lock between processes), which the host lacks. */
    @Implements(LocalSocket.class)
    public static class LocalSocketOnThisHost {
        /**
         * Static, so every socket in the process shares it, as one name is held once on a device;
         * close removes the name so it can be bound again.
         */
        private static final Set<String> BOUND = ConcurrentHashMap.newKeySet();
        private String name;

        @Implementation
        protected void bind(LocalSocketAddress address) throws IOException {
            // Set.add returns false for a name already present: a second bind of the same name
            // throws "address in use" until the first socket closes.
            if (!BOUND.add(address.getName())) {
                throw new IOException("address in use");
            }
            name = address.getName();
        }

        @Implementation
        protected boolean isBound() {
            // True from a successful bind until close clears the name.
            return name != null;
        }

        @Implementation
        protected void close() {
            BOUND.remove(name);
            name = null;
        }
    }

    /** Records the callbacks a call gets. */
    static class Calls implements ILifeCallback {
        /**
         * Thread-safe and unbounded, because the SDK may call back from threads other than the
         * test's.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public void onPreExecute(JSONObject o) { events.add(new Object[]{"pre", o}); }
        public void onUpdate(JSONObject o) { events.add(new Object[]{"update", o}); }
        public void onFinish(JSONObject o) { events.add(new Object[]{"finish", o}); }
        public void onError(JSONObject o) { events.add(new Object[]{"error", o}); }

        /** Runs the main looper until the callback of this kind comes; another end fails the test. */
        JSONObject await(String kind) throws InterruptedException {
            // Gives up after 400 rounds, up to about ten seconds of polling, with "no " plus the
            // kind.
            for (int i = 0; i < 400; i++) {
                // idle first runs what the SDK posted to the main looper, so callbacks delivered
                // there reach the queue in this round.
                shadowOf(Looper.getMainLooper()).idle();
                Object[] e = events.poll(25, TimeUnit.MILLISECONDS);
                // Events of another kind such as pre or update are dropped, while a finish or
                // error of the wrong kind ends the test: await("finish") on an error reply throws
                // "expected finish, got error ...".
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
        // Arguments are key/value pairs: bundle("a", "1", "b", "2") puts a=1 and b=2, and an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    /** init as the app calls it; no signed config.json ships, so it ends in the load-config error. */
    private void initWithoutConfig() {
        // fail runs only if init returns normally; the caught exception must carry
        // ERROR_LOAD_CONFIG, not some other code.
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
        // Repeats the steps a loaded config would let init take after the check: register the
        // command handlers, initialize the engine with the upgrade manager's module config, and
        // then set the flag that execute checks.
        EngineCommandRegistry.registerAll(app);
        EngineManager.getInstance().initialize(app, UpgradeManager.getInstance().getModuleConfig());
        // The field is found by its name, so renaming "initialized" in LifeClient makes every test
        // using this helper throw NoSuchFieldException.
        Field f = LifeClient.class.getDeclaredField("initialized");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(client)).set(true);
    }

    @Test
    public void initWithoutSignedConfigFailsAndExecuteStaysClosed() throws Exception {
        initWithoutConfig();
        // Before failing the config check, init has already written xlifeJump.html into the files
        // directory.
        assertTrue(new java.io.File(app.getFilesDir(), "xlifeJump.html").exists());
        try {
            // With init unfinished, execute throws at once instead of reporting through the
            // callback.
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
        // Two malformed xlife URIs: one with no module path, and one whose query has a value with
        // no name. With a callback the fault arrives as an error event; with a null callback,
        // execute throws it.
        client.execute("content://com.baidu.xlife/?action=x", null, calls);
        assertEquals(Error.ERROR_URI_ILLEGAL, calls.await("error").getInt("errno"));
        try {
            client.execute("content://com.baidu.xlife/a?=b", null, null);
            fail("illegal uri without callback");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_URI_ILLEGAL, e.getErrorCode());
        }
        // An unregistered module name is also reported as ERROR_URI_ILLEGAL, and the reply's
        // action reads "engine".
        client.execute("groupon", bundle("action", "operateShopList"), calls);
        JSONObject error = calls.await("error");
        assertEquals(Error.ERROR_URI_ILLEGAL, error.getInt("errno"));
        assertEquals("engine", error.getString("action"));
    }

    @Test
    public void engineGetsCityByLatLng() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        // One Calls serves all four calls, and each await takes the replies in order: these
        // coordinates give city_id 289, (0, 0) gives the no-city message, missing lat and lng give
        // ERROR_PARAM_NULL, and an unknown action gives ERROR_ACTION.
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
        // Run straight through EngineManager on this thread, so the saved value can be read right
        // away.
        EngineManager.getInstance().execute(UriCommand.create("engine", b, null));
        assertEquals("5000", IdentityManager.getInstance().getSavedValue("ParamNetworkTimeout"));
        b.putInt("ParamNetworkTimeout", -1);
        // Through the client the command completes off this thread, so the loop polls up to 100 ×
        // 20 ms until the value changes; a timeout of -1 is saved as 30000.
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
        // The URI ends in "action=" so that each call appends its action name, plus any extra
        // parameters.
        String uri = "content://com.baidu.xlife/runtime?configItem=status_bar&action=";
        client.execute(uri + "openRuntimeConfig&statusBarAlpha=0.5", null, calls);
        assertTrue(calls.await("finish").getBoolean("open"));
        client.execute(uri + "getRuntimeConfig", null, calls);
        assertEquals("0.5", calls.await("finish").getString("statusBarAlpha"));
        client.execute(uri + "closeRuntimeConfig", null, calls);
        calls.await("finish");
        // After closeRuntimeConfig, checkRuntimeConfig reports open as false.
        client.execute(uri + "checkRuntimeConfig", null, calls);
        assertEquals(false, calls.await("finish").getBoolean("open"));
        // The bundle form with only an action lacks the config item and gives ERROR_PARAM_NULL.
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
        // getIdentityInfo run synchronously returns the IdentityInfo, carrying the city set just
        // before and the device string.
        IdentityInfo info = (IdentityInfo) EngineManager.getInstance().execute(UriCommand.create("getIdentityInfo", null, null));
        assertEquals("131", info.getCityId());
        assertTrue(info.getDeviceInfo().contains("manu_id=1000"));
    }

    /** The web screen the SDK started, built and shown. */
    private WebActivity startedWebActivity() throws InterruptedException {
        // Polls up to 400 rounds of 25 ms. getNextStartedActivity consumes the intent it returns,
        // so each call finds the next start and not the last one again.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
                // setup runs create, start and resume, so the activity's web view exists when this
                // returns.
                return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no web screen started");
    }

    private static WebView webView(WebActivity activity) {
        // The content's first child is either the WebView or a group whose first child is; any
        // deeper nesting makes the cast fail.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) (content instanceof WebView ? content : ((ViewGroup) content).getChildAt(0));
    }

    /** What the page's script gets from the JS bridge for prompt(message). */
    private static JSONObject prompt(WebView view, String method, String... args) throws Exception {
        // The prompt text is JSON such as {"method":"m","args":["a"],"types":["string"]}, with one
        // "string" per argument; the reply is read back from the result as JSON that carries a
        // code.
        JSONObject call = new JSONObject().put("method", method).put("args", new JSONArray(java.util.Arrays.asList(args)));
        JSONArray types = new JSONArray();
        for (String ignored : args) {
            types.put("string");
        }
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", call.put("types", types).toString(), "", result);
        return new JSONObject(result.getStringResult());
    }

    @Test
    public void engineOpensTheHomePage() throws Exception {
        initBehindConfigCheck();
        // a config listing the home page module leaves it unpacked in the work directory
        ResourceUtil.copyAssetDirToWork(app, "homepage");
        client.execute("engine", bundle("action", "operateXlifeHomePage"), new Calls());
        WebView view = webView(startedWebActivity());
        // The SDK loads its jump page with the target in xlife_jump, here the unpacked index.html
        // under files/dwork/homepage.
        assertTrue(shadowOf(view).getLastLoadedUrl(),
                shadowOf(view).getLastLoadedUrl().endsWith("xlifeJump.html?xlife_jump=file://" + app.getFilesDir() + "/dwork/homepage/index.html"));
    }

    @Test
    public void showWebViewOpensThePageWithTheJsBridge() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        client.execute("showWebView", bundle("path", "http://xlife.baidu.com/h5/groupon/v1/home"), calls);
        WebActivity activity = startedWebActivity();
        WebView view = webView(activity);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("xlife_jump=http://xlife.baidu.com/h5/groupon/v1/home"));
        // getDataSync answers code 200, with the result as a JSON string; an unknown bridge method
        // answers code 500.
        JSONObject city = prompt(view, "getDataSync", "common", "common_get_current_city", "");
        assertEquals(200, city.getInt("code"));
        assertEquals("北京", new JSONObject(city.getString("result")).getString("city_name"));
        assertEquals(500, prompt(view, "noSuchMethod", "x").getInt("code"));
        // the page asks for the location: the user answers before anything is granted
        final Boolean[] granted = new Boolean[1];
        // The callback records allow. It stays null until the dialog's positive button is clicked
        // and idle runs what the click posted.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://xlife.baidu.com", (origin, allow, retain) -> granted[0] = allow);
        assertEquals(null, granted[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, granted[0]);
        // Exiting through the bridge finishes the call with exit type 101 and finishes the
        // activity.
        prompt(view, "executeActionSync", "common", "common_exit_webview", "");
        assertEquals(101, calls.await("finish").getInt("webactivity_exit_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountCommandsFollowTheSignedInUser() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        // hasValidateAccountAsyn reports false until the session cookie holds a token from
        // XlifeRoutes.openSession; an unknown action gives ERROR_TEMPORARILY_NOT_SUPPROTED.
        client.execute("accountManagerProxy", bundle("action", "hasValidateAccountAsyn"), calls);
        assertEquals(false, calls.await("finish").getBoolean("ret"));
        CookieManager.getInstance().setCookie(".baidu.com", "BDUSS=" + XlifeRoutes.openSession("小影"));
        client.execute("accountManagerProxy", bundle("action", "hasValidateAccountAsyn"), calls);
        assertEquals(true, calls.await("finish").getBoolean("ret"));
        client.execute("accountManagerProxy", bundle("action", "getUserNameCookieAsyn"), calls);
        assertEquals("小影", calls.await("finish").getString("display_name"));
        client.execute("accountManagerProxy", bundle("action", "isLogin"), calls);
        assertEquals(true, calls.await("finish").getBoolean("ret"));
        client.execute("accountManagerProxy", bundle("action", "noSuchAction"), calls);
        assertEquals(Error.ERROR_TEMPORARILY_NOT_SUPPROTED, calls.await("error").getInt("errno"));
    }

    @Test
    public void webLoginEndsWhenThePageReachesTheHook() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        client.execute("accountManagerProxy", bundle("action", "login"), calls);
        WebView view = webView(startedWebActivity());
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("xlife_jump=https://wappass.baidu.com/passport/login"));
        // the sign-in page sets the cookie and goes on to its return address
        CookieManager.getInstance().setCookie(".baidu.com", "BDUSS=" + XlifeRoutes.openSession("小影"));
        // Loading a URL with xlifehook=exit_webview ends the login with a finish whose action is
        // "login".
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://xlife.baidu.com/?xlifehook=exit_webview");
        assertEquals("login", calls.await("finish").getString("action"));

        client.execute("accountManagerProxy", bundle("action", "login"), calls);
        WebView again = webView(startedWebActivity());
        // Leaving through the bridge's exit instead of the hook ends this second login with errno
        // 102004, although the cookie is still set.
        prompt(again, "executeActionSync", "common", "common_exit_webview", "");
        assertEquals(102004, calls.await("error").getInt("errno"));
    }

    @Test
    public void pushBindsRegistersAndShowsMessages() throws Exception {
        initBehindConfigCheck();
        XlifePushManager.bindPush(app);
        // bindPush registers asynchronously, so the loop waits up to 400 rounds for the server's
        // DEVICES map to hold an entry under the push id.
        for (int i = 0; i < 400 && !XlifeRoutes.DEVICES.containsKey(IdentityManager.getInstance().getPushId()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        JSONObject device = XlifeRoutes.DEVICES.get(IdentityManager.getInstance().getPushId());
        assertEquals(IdentityManager.getInstance().getImei2(), device.getString("imei2"));
        client.setLocationInfo(new LocationInfo("31.2", "121.5") {{ setCityId("289"); }});
        // The same JSONObject taken from DEVICES is polled and not fetched again, so the city
        // update has to change that object.
        for (int i = 0; i < 400 && !"289".equals(device.optString("city_id")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("289", device.getString("city_id"));

        // The broadcast is limited to the app's package. Its message_string JSON holds the key,
        // title, content, target page and open type, and idle delivers it before the notification
        // is read.
        Intent message = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName());
        message.putExtra("message_string", new JSONObject().put("msg_key", "xlife").put("title", "今日特价")
                .put("content", "午餐五折").put("data", "http://xlife.baidu.com/h5/groupon/v1/home")
                .put("pkg_name", app.getPackageName()).put("open_type", "1").toString());
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("今日特价", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void upgradeCheckRefusesAnUnsignedConfig() throws Exception {
        initBehindConfigCheck();
        Calls calls = new Calls();
        // With no config on the server the check finishes. reset clears the manager's state, so
        // the second check fetches again and meets the unsigned entry placed under project1.
        UpgradeManager.getInstance().checkUpgrade(app, calls);
        calls.await("finish");
        XlifeRoutes.CONFIGS.put("project1", "bm90IHNpZ25lZA==");
        UpgradeManager.getInstance().reset();
        UpgradeManager.getInstance().checkUpgrade(app, calls);
        assertEquals(Error.ERROR_LOAD_CONFIG, calls.await("error").getInt("errno"));
        // CONFIGS is static, so the entry is removed here to keep it from reaching later tests.
        XlifeRoutes.CONFIGS.clear();
    }

    @Test
    public void logsGoToFilesAndMoveToTheUploadDirectoryOnError() throws Exception {
        // With debug off, info lines fall below the file level and only the warning and the error
        // are written.
        DebugManager.init(app, bundle("debug", "false"));
        ILogger logger = LoggerFactory.getLogger("test", "Logging");
        logger.i("below the file level");
        logger.w("a warning");
        logger.e("an error");
        File uploads = new File(app.getFilesDir(), "xlog/files");
        // Logs are written asynchronously: the loop waits up to 200 × 25 ms for xlog/files to gain
        // an entry, and the extra 200 ms lets the writes finish before file "1" in the first entry
        // is read.
        for (int i = 0; i < 200 && (uploads.list() == null || uploads.list().length == 0); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(200);
        String text = new String(java.nio.file.Files.readAllBytes(new File(uploads.listFiles()[0], "1").toPath()), "UTF-8");
        assertTrue(text, text.contains("W/xlife\t[test.Logging]a warning") && text.contains("E/xlife\t[test.Logging]an error")
                && !text.contains("below"));
    }

    @Test
    public void closeFinishesTheWebScreenAndTheClient() throws Exception {
        initBehindConfigCheck();
        client.execute("showWebView", bundle("path", "http://xlife.baidu.com/h5/groupon/v1/home"), new Calls());
        WebActivity activity = startedWebActivity();
        // close finishes the open web screen through the main looper, and after it execute is
        // refused as uninitialized.
        client.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        try {
            LifeClient.getInstance().execute("engine", bundle("action", "setParameters"), null);
            fail("execute after close");
        } catch (LifeException e) {
            assertEquals(Error.ERROR_UNINITIALIZED, e.getErrorCode());
        }
    }
}
