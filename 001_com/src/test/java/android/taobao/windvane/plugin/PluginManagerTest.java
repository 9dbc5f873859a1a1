/*
 * Exercises the web plug-in layer under Robolectric. Plug-ins fetched by name from a
 * PluginContainer answer getNetworkType, getDeviceYear and beep. PluginManager's static registry
 * resolves aliases, hands registered parameters to created plug-ins and falls back to a bridge
 * service for names it lacks. Every plug-in call goes through call, which requires execute to
 * return true and turns the callback's answer into a string. Because the registry is static and
 * shared by all tests, the last test unsets the bridge service it installed.
 */
package android.taobao.windvane.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.taobao.windvane.plugin.builtin.DeviceYearPlugin;
import android.telephony.TelephonyManager;

import com.selvanix.sdk.MusicTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container's plug-ins, registered when the web layer starts (XiamiSDK.init). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginManagerTest {

    /**
     * Plug-in that takes no action; here it is only registered and created, never executed.
     */
    public static class ParamPlugin extends Plugin {
        @Override
        public boolean execute(String action, String params, PluginCallback callback) {
            return false;
        }
    }

    /** Runs one call and returns its answer, or "error". */
    static String call(Plugin plugin, String action, String params) {
        // One-element array so the anonymous callback can store the answer. It is read right after
        // execute, so call relies on the plug-in answering before execute returns; a later answer
        // would leave null.
        final String[] answer = new String[1];
        // assertTrue fails the test when execute returns false, meaning the plug-in did not take
        // the action.
        assertTrue(plugin.execute(action, params, new PluginCallback() {
            public void success(PluginResult result) { answer[0] = result.toString(); }
            public void error() { answer[0] = "error"; }
        }));
        return answer[0];
    }

    @Test
    public void getNetworkTypeAnswersThroughPluginManager() throws Exception {
        MusicTestSupport.initSdk();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network with the LTE subtype, which the plug-in reports as type 4G
        // with message LTE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        Plugin plugin = (Plugin) new PluginContainer(app, null).getEntry("NetworkTypePlugin");
        JSONObject answer = new JSONObject(call(plugin, "getNetworkType", "{}"));
        assertEquals("4G", answer.getString("type"));
        assertEquals("LTE", answer.getString("message"));

        // With no active network the reported type becomes NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", new JSONObject(call(plugin, "getNetworkType", "{}")).getString("type"));
    }

    @Test
    public void getDeviceYearAndBeepAnswer() throws Exception {
        MusicTestSupport.initSdk();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2,147,483,648 bytes, that is 2 GiB of total memory, from which the plug-in
        // derives its device year; the test only checks that the year is after 2000.
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PluginContainer container = new PluginContainer(app, null);
        int year = new JSONObject(call((Plugin) container.getEntry("DeviceYearPlugin"), "getDeviceYear", "{}")).getInt("deviceYear");
        assertTrue(year > 2000);

        Plugin beep = (Plugin) container.getEntry("BeepPlugin");
        // beep with a count answers an empty JSON object, and beep without a count goes to the
        // error callback.
        assertEquals("{}", call(beep, "beep", "{\"count\":2}"));
        assertEquals("error", call(beep, "beep", "{}"));
    }

    @Test
    public void aliasesRegisteredParamsAndBridgeClasses() {
        Application app = RuntimeEnvironment.getApplication();
        PluginManager.registerPlugin("network", ParamPlugin.class);
        // The alias maps the pair net/type to the registered plug-in network and its method
        // getNetworkType, and getOriginalPlugin returns those under KEY_NAME and KEY_METHOD.
        PluginManager.registerAlias("net", "type", "network", "getNetworkType");
        Map<String, String> original = PluginManager.getOriginalPlugin("net", "type");
        assertEquals("network", original.get(PluginManager.KEY_NAME));
        assertEquals("getNetworkType", original.get(PluginManager.KEY_METHOD));
        // An alias to a name that was never registered is not resolved, so the lookup gives null.
        PluginManager.registerAlias("net", "year", "notRegistered", "getDeviceYear");
        assertNull(PluginManager.getOriginalPlugin("net", "year"));

        PluginManager.registerPluginwithParam("withParams", ParamPlugin.class, "p1", "p2");
        Plugin withParams = PluginManager.createPlugin("withParams", app, null);
        assertArrayEquals(new Object[]{"p1", "p2"}, (Object[]) withParams.paramObj);

        // A name missing from the registry is asked of the bridge service. This one returns a
        // class only for fromBridge, so unknown still yields null.
        PluginManager.registerWVJsBridgeService(new BridgeService() {
            public Class getBridgeClass(String name) { return "fromBridge".equals(name) ? DeviceYearPlugin.class : null; }
        });
        assertTrue(PluginManager.createPlugin("fromBridge", app, null) instanceof DeviceYearPlugin);
        assertNull(PluginManager.createPlugin("unknown", app, null));
        // Unsets the static bridge service so that later tests don't fall back to it.
        PluginManager.registerWVJsBridgeService(null);
    }
}
