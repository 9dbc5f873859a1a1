package android.taobao.windvane.n;

import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in (web container SDK, obfuscated name) for posting native events to pages: fires a DOM event of
 * that name, the parameter text as its detail, in one web view or in every live one.
 */
public class a_2 {
    private static final Map<WebView, Boolean> views = Collections.synchronizedMap(new WeakHashMap<WebView, Boolean>());

    /** Called by each container web view when it is made. */
    public static void register(WebView view) {
        views.put(view, Boolean.TRUE);
    }

    public static void postNotificationToJS(String event, String param) {
        WebView[] all;
        synchronized (views) {
            all = views.keySet().toArray(new WebView[0]);
        }
        for (WebView view : all) {
            postNotificationToJS(view, event, param);
        }
    }

    public static void postNotificationToJS(WebView view, String event, String param) {
        view.evaluateJavascript("document.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
                + ",{detail:" + JSONObject.quote(param) + "}));", null);
    }
}
