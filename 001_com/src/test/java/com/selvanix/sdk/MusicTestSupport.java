/*
 * Helpers the music tests and examples share. initSdk binds XiamiSDK, MusicSdk and WebManager to
 * the current Robolectric application and must run in a test before any SDK call. logInOnPage
 * fetches the login page with http, runs every jsBridge.call found in it on the view's JsBridge,
 * and posts a form. That form is built from the page URL's query plus the account. Calls in the
 * reply to the post are run the same way.
 */
package com.selvanix.sdk;

import android.app.Application;
import android.os.Looper;
import android.taobao.zenlarex.webview.JsBridge;
import android.webkit.WebView;

import com.selvanix.api.MusicSdk;
import com.selvanix.web.core.WebManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the music SDK tests and examples. */
public class MusicTestSupport {
    /**
     * MusicLoginTest also sends this as api_key to the login form.
     */
    public static final String KEY = "YOUR_XIAMI_APP_KEY";

    /** XiamiSDK.init (the first call in the process does the work), then binds the SDK to this run's application. */
    public static void initSdk() {
        Application app = RuntimeEnvironment.getApplication();
        XiamiSDK.init(app, KEY, "YOUR_XIAMI_APP_SECRET");
        MusicSdk.init(app, true);
        WebManager.init(WebManager.getWebInitConfig(), app);
    }

    /**
     * The web engine's part, which Robolectric's WebView does not do: fetches the login page the view loaded,
     * posts its form with the account, and runs the jsBridge calls of each page on the view's bridge.
     */
    public static void logInOnPage(WebView view, String account, String password) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        runBridgeCalls(view, http(url, null));
        String query = url.substring(url.indexOf('?') + 1);
        String form = query + "&account=" + URLEncoder.encode(account, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        runBridgeCalls(view, http(url.substring(0, url.indexOf('?')) + "login", form));
    }

    /**
     * A null form sends a plain GET; otherwise the form goes as a URL-encoded POST body. The reply
     * is returned as UTF-8 text, and a non-2xx status makes getInputStream throw IOException.
     */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void runBridgeCalls(WebView view, String html) {
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface(JsBridge.NAME);
        // Matches only calls written exactly as jsBridge.call('plugin','method','args') with no
        // spaces. The lazy .*? ends the argument at the first "')", so an argument containing that
        // sequence is cut short.
        Matcher m = Pattern.compile("jsBridge\\.call\\('(\\w+)','(\\w+)','(.*?)'\\)").matcher(html);
        while (m.find()) {
            bridge.call(m.group(1), m.group(2), m.group(3));
        }
        // Plugin results are delivered through the main looper, as WebManagerTest also shows;
        // idling it runs them before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
