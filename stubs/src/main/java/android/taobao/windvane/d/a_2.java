package android.taobao.windvane.d;

import android.webkit.WebView;

/** Stand-in (web container SDK, obfuscated name) for its debug switch: turns on web content debugging. */
public class a_2 {
    public static void init() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
