package android.taobao.zenlarex.webview;

/** Stand-in (web container SDK, obfuscated name): the type of the container's web views. */
public interface a_2 {
}
