package android.taobao.zenlarex.webview;

/** Stand-in (web container SDK, obfuscated name): turns a URL into the one to load. */
public interface d {
    String dealUrlScheme(String url);
}
