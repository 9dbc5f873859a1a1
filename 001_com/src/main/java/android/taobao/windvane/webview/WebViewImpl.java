/*
 * Adapts the platform WebView to IWebView so plug-ins can be bound to it.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebView;

/** The platform web view as an IWebView. */
public class WebViewImpl extends WebView implements IWebView {
	public WebViewImpl(Context context) {
		super(context);
	}
}
