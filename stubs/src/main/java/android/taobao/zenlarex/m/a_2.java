package android.taobao.zenlarex.m;

import android.webkit.WebView;

/** Stand-in (web container SDK, obfuscated name): where an event comes from. */
public class a_2 {
    /** the web view */
    public WebView a;
    /** the page's callback name */
    public String b;

    public a_2(WebView a, String b) {
        this.a = a;
        this.b = b;
    }
}
