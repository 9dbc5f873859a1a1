/*
 * Tests WebManager's static registries with XMWebView after MusicTestSupport.initSdk. It covers
 * plugins and event listeners reached through the view's bridge, JS patches run when a page
 * finishes, clearing of cookies and cache databases, and how actionLoad routes URLs. Each test
 * gets a freshly set-up Activity and view. The bridge is the JavaScript interface the view
 * registered under JsBridge.NAME, and tests call it directly as page script would.
 */
package com.selvanix.web.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.taobao.zenlarex.webview.JsBridge;

import com.selvanix.sdk.MusicTestSupport;
import com.selvanix.sdk.webview.XMWebBusinessCallback;
import com.selvanix.sdk.webview.WebBusiness;
import com.selvanix.sdk.webview.XMWebView;
import com.selvanix.web.config.ScriptRule;
import com.selvanix.web.config.UrlInterceptType;
import com.selvanix.web.config.UrlInterceptor;
import com.selvanix.web.config.WebEvent;
import com.selvanix.web.config.WebEventListener;
import com.selvanix.web.plugin.BasePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebManager and the SDK's web views as XiamiSDK.init sets them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebManagerTest {
    private Activity activity;
    private XMWebView view;
    private JsBridge bridge;

    @Before
    public void setUp() {
        MusicTestSupport.initSdk();
        activity = Robolectric.setupActivity(Activity.class);
        view = new XMWebView(activity);
        // If the view registers nothing under that name, bridge is null and each test fails at its
        // first call.
        bridge = (JsBridge) shadowOf(view).getJavascriptInterface(JsBridge.NAME);
    }

    @Test
    public void pagesReachRegisteredPluginsAndEventListeners() {
        final String[] result = new String[1];
        view.setXMWebBusinessCallback(new XMWebBusinessCallback() {
            public void onWebResult(WebBusiness business, String r) { result[0] = business + " " + r; }
        });
        // call returns true for a known plugin, and the business callback runs once idle drains
        // the main looper; an unknown plugin name returns false.
        assertTrue(bridge.call("xmPlugin", "updateTitle", "歌单"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TITLE 歌单", result[0]);
        assertFalse(bridge.call("noSuchPlugin", "run", "{}"));

        final WebEvent[] got = new WebEvent[1];
        WebEventListener listener = new WebEventListener() {
            public void onEventReceived(WebEvent event) { got[0] = event; }
        };
        // A listener bound to another view does not hear events posted through this view's bridge.
        // Once added for all pages it gets the event name, the param as JSON text, the callback id
        // and the posting view, and after removal it hears nothing.
        WebManager.addEventListenerFromSpecifyH5(new XMWebView(activity), listener);
        bridge.postEvent("{\"event\":\"share\",\"param\":{\"id\":7}}", "cb1");
        assertNull(got[0]);
        WebManager.addEventListenerFromAllH5(listener);
        bridge.postEvent("{\"event\":\"share\",\"param\":{\"id\":7}}", "cb1");
        assertEquals("share", got[0].event);
        assertEquals("{\"id\":7}", got[0].param);
        assertEquals("cb1", got[0].callback);
        assertSame(view, got[0].webView);
        WebManager.removeEventListenerFromH5(listener);
        got[0] = null;
        bridge.postEvent("{\"event\":\"share\"}", "cb2");
        assertNull(got[0]);
    }

    /** A plug-in whose own check lets its name's calls through, but not "pay". */
    public static class GuardedPlugin extends BasePlugin {
        /**
         * All four must match: the plugin name, a method other than "pay", params exactly "{}",
         * and this class's full name; so "show" with "{}" passes and "pay" does not.
         */
        @Override
        public boolean checkPluginAuth(String pluginName, String methodName, String param, String pluginFullName) {
            return "GuardedPlugin".equals(pluginName) && !"pay".equals(methodName) && "{}".equals(param)
                    && GuardedPlugin.class.getName().equals(pluginFullName);
        }

        /**
         * Accepts every method, so the result of bridge.call depends on checkPluginAuth alone.
         */
        @Override
        public boolean performPlugin(String methodName, String param, android.taobao.zenlarex.plugin.h cb) {
            return true;
        }
    }

    @Test
    public void aPluginsOwnAuthCheckDecidesOnItsNameMethodAndParams() {
        assertTrue(WebManager.registerPlugin(new GuardedPlugin()));
        assertTrue(bridge.call("GuardedPlugin", "show", "{}"));
        assertFalse(bridge.call("GuardedPlugin", "pay", "{}"));
    }

    @Test
    public void jsPatchesRunOnMatchingPagesOnly() {
        // The rule's pattern is matched against the finished page's URL, and a match evaluates its
        // script in the view.
        WebManager.addJSPatch(new ScriptRule("night", "selvanix\\.com/", "document.body.className='night';"));
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://openlogin.selvanix.com/");
        assertEquals("document.body.className='night';", shadowOf(view).getLastEvaluatedJavascript());
        WebManager.removeJSPatch("night");
        // A new view checks that after removeJSPatch a finished page evaluates nothing.
        XMWebView other = new XMWebView(activity);
        shadowOf(other).getWebViewClient().onPageFinished(other, "http://openlogin.selvanix.com/");
        assertNull(shadowOf(other).getLastEvaluatedJavascript());
    }

    @Test
    public void cookiesAndCacheDatabasesAreCleared() {
        // Cookies round-trip by URL, and after clearCookies getCookie returns null.
        assertTrue(WebManager.setCookie("http://openlogin.selvanix.com/", "sid=42"));
        assertTrue(WebManager.getCookie("http://openlogin.selvanix.com/").contains("sid=42"));
        assertTrue(WebManager.clearCookies());
        assertNull(WebManager.getCookie("http://openlogin.selvanix.com/"));

        Application app = RuntimeEnvironment.getApplication();
        // The database is created and closed so that a file exists for clearCacheDataBase to
        // delete.
        app.openOrCreateDatabase("webview.db", 0, null).close();
        WebManager.clearCacheDataBase();
        assertFalse(app.getDatabasePath("webview.db").exists());
    }

    @Test
    public void actionLoadLoadsWebSchemesAndHandsOthersToTheSystem() {
        // A web URL loads in the view and returns true; a mailto URL returns false and goes to the
        // system as an ACTION_VIEW intent.
        assertTrue(view.actionLoad("http://openlogin.selvanix.com/"));
        assertEquals("http://openlogin.selvanix.com/", shadowOf(view).getLastLoadedUrl());
        assertFalse(view.actionLoad("mailto:someone@example.org"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());

        WebViewConfig config = new WebViewConfig();
        config.urlInterceptor = new UrlInterceptor() {
            public boolean onIntercept(WebViewCore webView, String url, UrlInterceptType type) { return url.contains("blocked"); }
        };
        view.updateConfig(config);
        // An interceptor that answers true blocks the load: actionLoad returns false and the last
        // loaded URL stays unchanged.
        assertFalse(view.actionLoad("http://openlogin.selvanix.com/blocked"));
        assertEquals("http://openlogin.selvanix.com/", shadowOf(view).getLastLoadedUrl());
    }
}
