package android.taobao.windvane.webview;

/** Stand-in (web container SDK, obfuscated name): the URL handler each container web view loads through. */
public class c {
    private static android.taobao.zenlarex.webview.d intercepter;

    public static void registerWVURLintercepter(android.taobao.zenlarex.webview.d handler) {
        intercepter = handler;
    }

    public static String dealUrl(String url) {
        android.taobao.zenlarex.webview.d handler = intercepter;
        return handler == null ? url : handler.dealUrlScheme(url);
    }
}
