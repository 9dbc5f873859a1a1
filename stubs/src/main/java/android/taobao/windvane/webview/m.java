package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in (web container SDK, obfuscated name) for the container's web view client: when a page has
 * loaded, it runs the JS patches whose pattern matches the page's URL.
 */
public class m extends WebViewClient {
    protected final Context context;

    public m(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (String js : android.taobao.windvane.h.a_2.getInstance().scriptsFor(url)) {
            view.evaluateJavascript(js, null);
        }
    }
}
