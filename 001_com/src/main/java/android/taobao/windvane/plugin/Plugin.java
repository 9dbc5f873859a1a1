/*
 * Base for bridge plug-ins. A plug-in is built with the no-argument constructor and bound to its
 * context and web view through one of the initialize overloads. It then receives page calls
 * through execute, and its lifecycle hooks do nothing unless overridden.
 */
package android.taobao.windvane.plugin;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.webview.IWebView;
import android.taobao.windvane.webview.WebViewImpl;

/**
 * A JS bridge plug-in: PluginManager makes it for a web view and hands it the page's calls; the web view's
 * PluginContainer passes on the activity's events.
 */
public abstract class Plugin {
	protected Context mContext;
	protected IWebView mWebView;
	/** the parameters the plug-in was registered with */
	protected Object paramObj;

	public Plugin() {
	}

	public void initialize(Context context, WebViewImpl webView) {
		initialize(context, (IWebView) webView);
	}

	public void initialize(Context context, IWebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	/**
	 * Binds the context and web view first, then stores the registration parameters, so paramObj
	 * stays null when only a two-argument overload is used.
	 */
	public void initialize(Context context, IWebView webView, Object paramObj) {
		initialize(context, webView);
		this.paramObj = paramObj;
	}

	public abstract boolean execute(String action, String params, PluginCallback callback);

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}
}
