package android.taobao.zenlarex.plugin;

/** Stand-in (web container SDK, obfuscated name): what a plug-in call gets besides its parameters. */
public class h {
    private final android.taobao.zenlarex.webview.a_2 webview;

    public h(android.taobao.zenlarex.webview.a_2 webview) {
        this.webview = webview;
    }

    public android.taobao.zenlarex.webview.a_2 getWebview() {
        return webview;
    }
}
