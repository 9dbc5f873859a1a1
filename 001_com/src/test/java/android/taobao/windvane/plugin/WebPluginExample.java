/*
 * Drives the web layer by hand and prints what each step yields instead of asserting. It
 * initialises the SDK and calls three plug-ins through a PluginContainer with a printing callback.
 * It then applies a JS patch when a page finishes, posts a page event through the JS bridge, and
 * sets, reads and clears cookies through WebManager.
 */
package android.taobao.windvane.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.taobao.zenlarex.webview.JsBridge;

import com.selvanix.sdk.XiamiSDK;
import com.selvanix.sdk.webview.XMWebView;
import com.selvanix.web.config.ScriptRule;
import com.selvanix.web.config.WebEvent;
import com.selvanix.web.config.WebEventListener;
import com.selvanix.web.core.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web layer's callers: the web container asking PluginManager's getNetworkType, device year and beep
 * plug-ins; an app using WebManager (a JS patch, a page event, cookies, cache clearing). Not a test: run it with
 * mvn -B -o test -pl 001_com -am -Dtest=WebPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPluginExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        XiamiSDK.init(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET");
        PluginContainer plugins = new PluginContainer(app, null);
        // Prints every answer; an error from a plug-in is printed too, and nothing fails the run.
        PluginCallback print = new PluginCallback() {
            public void success(PluginResult result) { System.out.println("answer: " + result); }
            public void error() { System.out.println("answer: error"); }
        };
        ((Plugin) plugins.getEntry("NetworkTypePlugin")).execute("getNetworkType", "{}", print);
        ((Plugin) plugins.getEntry("DeviceYearPlugin")).execute("getDeviceYear", "{}", print);
        ((Plugin) plugins.getEntry("BeepPlugin")).execute("beep", "{\"count\":1}", print);

        XMWebView view = new XMWebView(Robolectric.setupActivity(Activity.class));
        // The rule's second argument is a regular expression matched against the page URL.
        // onPageFinished is then fired for a URL on that host, and the printed last evaluated
        // script shows whether the patch ran.
        WebManager.addJSPatch(new ScriptRule("night", "selvanix\\.com", "document.body.className='night';"));
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://openlogin.selvanix.com/");
        System.out.println("patch run: " + shadowOf(view).getLastEvaluatedJavascript());
        WebManager.addEventListenerFromAllH5(new WebEventListener() {
            public void onEventReceived(WebEvent event) { System.out.println("page event: " + event.event + " " + event.param); }
        });
        ((JsBridge) shadowOf(view).getJavascriptInterface(JsBridge.NAME)).postEvent("{\"event\":\"share\",\"param\":{\"id\":7}}", "cb");
        WebManager.setCookie("http://openlogin.selvanix.com/", "sid=42");
        System.out.println("cookie: " + WebManager.getCookie("http://openlogin.selvanix.com/"));
        WebManager.clearCookies();
        WebManager.clearCacheDataBase();
        // The cookie is read again after both clear calls, so the output shows what remains.
        System.out.println("cookie after clearing: " + WebManager.getCookie("http://openlogin.selvanix.com/"));
        // Drains the main looper so work posted by the calls above runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
