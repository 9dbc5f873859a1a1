package android.taobao.windvane.webview;

import android.webkit.WebChromeClient;

/** Stand-in (web container SDK, obfuscated name): the container's chrome client, the platform's as it is. */
public class g extends WebChromeClient {
}
