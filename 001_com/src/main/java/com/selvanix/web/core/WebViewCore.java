/*
 * Android web view subclass that configures itself on construction and routes page actions through
 * a WebViewConfig supplied later by updateConfig. actionLoad first gives a URL to the config's
 * UrlInterceptor, then loads it if its prefix matches one of WebManager's supported schemes, and
 * otherwise hands it to the system as an ACTION_VIEW Intent. tryGoBack and tryClose report back
 * and close events to the config's WebPageListener. Until updateConfig succeeds the config is
 * null, so no URL is intercepted and no listener is told anything.
 */
package com.selvanix.web.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.selvanix.web.config.UrlInterceptType;
import com.selvanix.sdk.web.log.Logger2;

/**
 * WebView 内核
 * 
 */
public class WebViewCore extends android.taobao.zenlarex.webview.h {

	/**
	 * Prefix for this instance's log lines, built from the identity hash so that messages from
	 * several views can be told apart.
	 */
	private String mTag = hashCode() + " ";

	private Context mContext;

	private WebViewClientImpl mBaseWebViewClient;
	private WebChromeClientImpl mBaseWebChromeClient;

	/**
	 * Stays null until updateConfig receives a non-null config, so getWebViewConfig can return
	 * null before then.
	 */
	private WebViewConfig mWebViewConfig;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public WebViewCore(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public WebViewCore(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public WebViewCore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs from every constructor once the superclass is built. It installs the two client
	 * implementations through the overridden setters, which accept only those types, and applies
	 * the zoom, geolocation, DOM storage and cache settings.
	 */
	private void init(Context context) {
		Logger2.log(mTag + "WebViewCore init (user-agent) = " + getUserAgentString());
		this.mContext = context;
		// 设置透明背景
		this.setBackgroundColor(0);
		// 设置WebViewClient
		this.setWebViewClient(new WebViewClientImpl(this));
		// 设置WebChromeClient
		this.setWebChromeClient(new WebChromeClientImpl(this));
		// 设置WebSettings
		WebSettings webSettings = getSettings();
		// 支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		// 启动Geolocation
		webSettings.setGeolocationEnabled(true);
		// 启动Dom-Storage API
		webSettings.setDomStorageEnabled(true);

		// setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices keep the
		// platform default of requiring a gesture.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		setWillNotCacheDrawing(false);
		// 默认缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(false);
	}

	/**
	 * 加载页面,页面管理入口调用此接口
	 * 
	 * @param url
	 *            页面链接
	 * @return true则继续加载,false则url拦截或无法被处理,不再继续加载
	 */
	public boolean actionLoad(String url) {
		Logger2.log(mTag + "WebViewCore actionLoad (url) = " + url);
		if (url != null) {
			// A true result stops the load completely, and no Intent is tried.
			if (dispatchUrlIntercept(url, UrlInterceptType.LOAD_URL)) {
				Logger2.log(mTag + "WebViewCore actionLoad Url拦截处理:拦截");
				return false;
			}
			Logger2.log(mTag + "WebViewCore actionLoad Url拦截处理:通过");

			for (String supportScheme : WebManager.getSupportScheme()) {
				if (url.startsWith(supportScheme)) {
					// 交由loadUrl处理的url
					Logger2.log(mTag + "WebViewCore actionLoad Url通过,继续加载");
					loadUrl(url);
					return true;
				}
			}

			// 不支持的协议,尝试通过系统接口解析URL调用
			try {
				Logger2.log(mTag + "WebViewCore actionLoad Intent解析:准备");
				// Any other scheme is offered to the system, and failures such as no matching
				// activity are caught and only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
				Logger2.log(mTag + "WebViewCore actionLoad Intent解析:成功");
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.log(mTag + "WebViewCore actionLoad Intent解析:失败");
			}
		}
		// Reached both for a null URL and after the Intent attempt, so the method returns false
		// even when another app opened the URL.
		Logger2.log(mTag + "WebViewCore actionLoad 地址无效");
		return false;
	}

	/**
	 * 获得WebViewConfig
	 * 
	 * @return WebViewConfig
	 */
	public WebViewConfig getWebViewConfig() {
		return mWebViewConfig;
	}

	/**
	 * 获得当前WebView的Tag
	 * 
	 * @return WebView Tag
	 */
	public String getWebViewTag() {
		return mTag;
	}

	/**
	 * action drive,更新WebView配置
	 * 
	 * @param otherConfig
	 *            配置参数
	 * @return false说明传入配置参数为null
	 */
	public boolean updateConfig(WebViewConfig otherConfig) {
		// Returns true for any non-null config, which is stored before the clear steps so that its
		// interceptor and listener apply at once.
		boolean configChanged = false;
		if (otherConfig == null) {
			Logger2.log(mTag + "WebViewCore updateConfig WebViewConfig must not be null !!!");
		} else {
			this.mWebViewConfig = otherConfig;

			// update each config field

			// Now clearCache,clearHistory,clearCookies use global settings if
			// already set.
			Boolean clearCache = WebViewConfig.mGlobalClearCache;
			Boolean clearHistory = WebViewConfig.mGlobalClearHistory;
			Boolean clearCookies = WebViewConfig.mGlobalClearCookies;

			// clear cache
			if (clearCache == null) {
				if (mWebViewConfig != null && mWebViewConfig.clearCache) {
					Logger2.log("WebViewCore updateConfig clear cache (param)");
					clearCache(true);
				}
			} else {
				if (clearCache) {
					Logger2.log("WebViewCore updateConfig clear cache (global)");
					clearCache(true);
				}
			}

			// clear history
			if (clearHistory == null) {
				if (mWebViewConfig != null && mWebViewConfig.clearHistory) {
					Logger2.log("WebViewCore updateConfig clear history (param)");
					clearHistory();
				}
			} else {
				if (clearHistory) {
					Logger2.log("WebViewCore updateConfig clear history (global)");
					clearHistory();
				}
			}

			// clear cookies
			if (clearCookies == null) {
				if (mWebViewConfig != null && mWebViewConfig.clearCookies) {
					Logger2.log("WebViewCore updateConfig clear cookies (param)");
					WebManager.clearCookies();
				}
			} else {
				if (clearCookies) {
					Logger2.log("WebViewCore updateConfig clear cookies (global)");
					WebManager.clearCookies();
				}
			}

			// update cookies
			if (mWebViewConfig != null) {
				Logger2.log("WebViewCore updateConfig need cookies = " + mWebViewConfig.needCookies);
				// Runs on every update, so a needCookies value of false is passed on too.
				WebManager.initCookies(mWebViewConfig.needCookies);
			}

			configChanged = true;
		}
		return configChanged;
	}

	/**
	 * dispatch Url Actions(intercept,jump and so on...)
	 * 
	 * @param url
	 *            based url
	 * @param type
	 *            target url jump type
	 * @return true:intercept url, false:not
	 */
	boolean dispatchUrlIntercept(String url, UrlInterceptType type) {
		// The false default means every URL passes when no interceptor is configured.
		boolean intercept = false;
		if (mWebViewConfig != null && mWebViewConfig.urlInterceptor != null) {
			intercept = mWebViewConfig.urlInterceptor.onIntercept(this, url, type);
		}
		return intercept;
	}

	/**
	 * action drive,关闭当前WebView
	 * 
	 */
	public void tryClose() {
		Logger2.log(mTag + "WebViewCore tryClose");
		// Only notifies the page listener; the view is not closed here, and without a listener the
		// call has no effect.
		if (mWebViewConfig != null && mWebViewConfig.pageListener != null) {
			mWebViewConfig.pageListener.onPageClose(this);
		}
	}

	/**
	 * action drive,尝试回退当前WebView
	 * 
	 * @param considerClose
	 *            是否考虑回退异常后退出页面
	 */
	public void tryGoBack(boolean considerClose) {
		Logger2.log(mTag + "WebViewCore tryGoBack (considerClose) = " + considerClose);
		// There are three outcomes. If goBack succeeds, onPageBack fires; if there is no history,
		// onPageClose fires. If goBack throws, onPageClose fires only when considerClose is true,
		// and otherwise the failure is dropped.
		if (canGoBack()) {
			try {
				// 可以回退,判定为"页面回退"
				Logger2.log(mTag + "WebViewCore tryGoBack(页面回退)");
				goBack();
				if (mWebViewConfig != null && mWebViewConfig.pageListener != null) {
					mWebViewConfig.pageListener.onPageBack(this);
				}
			} catch (Exception e) {
				if (considerClose) {
					// 回退异常,判定为"页面退出"
					Logger2.log(mTag + "WebViewCore tryGoBack(页面退出:异常)");
					if (mWebViewConfig != null && mWebViewConfig.pageListener != null) {
						mWebViewConfig.pageListener.onPageClose(this);
					}
				}
			}
		} else {
			// 不可以回退,判定为"页面退出"
			Logger2.log(mTag + "WebViewCore tryGoBack(页面退出:正常)");
			if (mWebViewConfig != null && mWebViewConfig.pageListener != null) {
				mWebViewConfig.pageListener.onPageClose(this);
			}
		}
	}

	/**
	 * 加载url,页面管理入口调用 actionLoad 间接调用此方法
	 */
	@Override
	public void loadUrl(String url) {
		// Direct callers bypass dispatchUrlIntercept and the scheme check, which only actionLoad
		// applies.
		super.loadUrl(url);
	}

	/**
	 * 执行上一页操作,tryGoBack 间接调用此方法
	 */
	@Override
	public void goBack() {
		super.goBack();
	}

	/**
	 * 重新加载当前页面
	 */
	public void actionReload() {
		Logger2.log(mTag + "WebViewCore actionReload");
		// Reloads through the superclass without consulting the interceptor.
		super.reload();
	}

	/**
	 * 设置专属的WebViewClientImpl,不可设置其他类型WebViewClient,否则不生效
	 * 
	 * @param client
	 *            WebViewClientImpl
	 */
	@Override
	public final void setWebViewClient(WebViewClient client) {
		// Null or any other client type is ignored without error, and the method is final so
		// subclasses cannot skip this check.
		if (client != null && client instanceof WebViewClientImpl) {
			Logger2.log("WebViewCore setWebViewClient = " + client);
			mBaseWebViewClient = (WebViewClientImpl) client;
			// 调用父类
			super.setWebViewClient(client);
		}
	}

	/**
	 * 设置专属的WebChromeClientImpl,不可设置其他类型WebChromeClient,否则不生效
	 * 
	 * @param client
	 *            WebChromeClientImpl
	 */
	@Override
	public final void setWebChromeClient(WebChromeClient client) {
		// Same rule as setWebViewClient: only a WebChromeClientImpl is kept and passed up.
		if (client != null && client instanceof WebChromeClientImpl) {
			Logger2.log("WebViewCore setWebChromeClient = " + client);
			mBaseWebChromeClient = (WebChromeClientImpl) client;
			// 调用父类
			super.setWebChromeClient(client);
		}
	}

	public String actionGetCurrentUrl() {
		String url = super.getCurrentUrl();
		Logger2.log(mTag + "WebViewCore actionGetCurrentUrl (url) = " + url);
		return url;
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {
		// These overrides only forward to the superclass; updateConfig reaches clearCache(true)
		// and clearHistory through them.
		super.clearCache(includeDiskFiles);
	}

	@Override
	public void clearCache() {
		super.clearCache();
	}

	@Override
	public void clearHistory() {
		super.clearHistory();
	}

	@Override
	public boolean canGoBack() {
		return super.canGoBack();
	}

}
