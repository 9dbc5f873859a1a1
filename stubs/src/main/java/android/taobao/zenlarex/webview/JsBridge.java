package android.taobao.zenlarex.webview;

import android.taobao.windvane.g.d;
import android.taobao.windvane.plugin.r;
import android.taobao.windvane.plugin.t;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (web container SDK) for the JS bridge of a container web view, reached by pages as
 * window.jsBridge: call(plugin, method, params) runs a registered plug-in (one instance per web view, on
 * the main thread) once the bridge checks pass; postEvent(data, callback) sends the page's event (type
 * 3005) to the container's event listeners.
 */
public class JsBridge {
    public static final String NAME = "jsBridge";
    public static final int EVENT_H5 = 3005;

    private final h view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, d> plugins = new HashMap<String, d>();

    JsBridge(h view) {
        this.view = view;
    }

    @JavascriptInterface
    public boolean call(final String plugin, final String method, final String params) {
        String url = view.getUrl();
        if (!r.check(url, plugin, method, params)) {
            Log.w(NAME, "call refused: " + plugin + "." + method);
            return false;
        }
        final d instance = instance(plugin);
        if (instance == null) {
            Log.w(NAME, "no plug-in " + plugin);
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                instance.execute(method, params, new android.taobao.zenlarex.plugin.h(view));
            }
        });
        return true;
    }

    @JavascriptInterface
    public void postEvent(String data, String callback) {
        android.taobao.windvane.m.d.getInstance().onEvent(EVENT_H5, new android.taobao.zenlarex.m.a_2(view, callback), data);
    }

    private synchronized d instance(String name) {
        d plugin = plugins.get(name);
        Class<? extends d> clazz = t.getPluginClass(name);
        if (plugin == null && clazz != null) {
            try {
                plugin = clazz.newInstance();
                plugins.put(name, plugin);
            } catch (Exception e) {
                Log.e(NAME, "can't make plug-in " + name, e);
            }
        }
        return plugin;
    }
}
