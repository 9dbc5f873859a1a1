package android.taobao.zenlarex.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in (web container SDK, obfuscated name) for the container's web view: a platform WebView that
 * gives its pages the JS bridge (see JsBridge) and loads each URL through the registered URL handler.
 */
public class h extends WebView implements a_2 {

    public h(Context context) {
        super(context);
        setUp();
    }

    public h(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public h(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(this), JsBridge.NAME);
        android.taobao.windvane.n.a_2.register(this);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(android.taobao.windvane.webview.c.dealUrl(url));
    }

    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    public void clearCache() {
        clearCache(true);
    }
}
