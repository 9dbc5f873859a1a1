/*
 * Base for a plugin page running on one WebView. The constructor creates mWebView, and
 * makeXlifeWebView configures it and installs clients that report page events back to the abstract
 * hooks, which subclasses implement. preOverrideUrl decides whether a URL is replaced, first by an
 * optional plugin check and then by the redirect helper, or asks the listener to close the page.
 * An error overlay is added to the WebView as a child and removed on back. mXlifeViewListener must
 * be set before the clients are built, because they capture it.
 */
package com.baidu.xlife.hostweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.hostweb.util.RedirectUrlHelper;
import com.baidu.xlife.hostweb.util.WebViewHelper;

import java.util.ArrayList;

/**
 * 定义一个基础可操作的插件对象
 */
@SuppressLint("NewApi")
public abstract class AbsXlifeWebView implements IPluginView {
    /** 校验页面URL是否需要替换路由所使用的Action名称 */
    public static final String ACTION_CHECK_URL = "preOverrideURL";
    /** 后门 */
    public static final String HOOK_EXIT_WEB_VIEW = "exit_webview";

    public static final String URL_KEY = "url";

    /** hope to ingnore url when go back, like sp refresh */
    protected ArrayList<String> mIngnoreUrlListWhenBack;
    /** when can not back, load url */
    protected String mShouldLoadUrlWhenCannotBack;
    /** 是否需要插件系统校验url */
    protected boolean mIsNeedPluginCheckUrl = false;
    /** 使用插件系统校验url需要的pluginName */
    protected String mPluginName;
    /** 插件监听器 */
    protected IXlifeViewListener mXlifeViewListener;
    /** 系统上下文 */
    protected Context mContext;
    /** 错误页 */
    private View mErrorView = null;

    /** 网络引擎WebView，由插件自行定制 */
    public WebView mWebView;

    /**
     * The WebView is built on the application context, not on the given one. The given context
     * stays in mContext and later supplies the cache and database directories.
     */
    public AbsXlifeWebView(Context context) {
        super();
        this.mContext = context;
        this.mIngnoreUrlListWhenBack = new ArrayList<String>();
        mWebView = new WebView(mContext.getApplicationContext());
    }

    /**
     * Returns the replacement URL that WebViewHelper computes for mPluginName, which only
     * setIsNeedPluginCheckUrl sets.
     */
    private String pluginCheck(String url, EngineProxy engine) {
        String newUrl = WebViewHelper.preOverrideUrl(url, engine, mPluginName);
        return newUrl;
    }

    /**
     * The helper's return value is ignored. preOverrideUrl runs this for every URL before any
     * redirect decision.
     */
    protected void accountSyncCheck(String url, EngineProxy engine) {
        WebViewHelper.preOverrideUrlSync(url, engine);
    }

    /**
     * 将忽略跳转的 url 地址添加到内部维护的忽略列表中去。 当用户点击back的时候，如果符合忽略列表中包含的 url 地址，可以直接忽略并且没有任何回退效果。
     *
     * @param urls
     */
    public void addIgnoreUrls(ArrayList<String> urls) {
        // Null or empty input is ignored. Entries are appended without removing duplicates, so the
        // list only grows.
        if (urls != null && urls.size() > 0) {
            this.mIngnoreUrlListWhenBack.addAll(urls);
        }
    }

    /**
     * Both the navigation and the result come from WebViewHelper, which is given the ignore list
     * and checkBack unchanged.
     */
    protected boolean backJumpIgnoreUrl(boolean checkBack) {
        return WebViewHelper.goBackSkippingUrls(mWebView, mIngnoreUrlListWhenBack, checkBack);
    }

    public void clearHistory() {
        this.mWebView.clearHistory();
    }

    public WebView getWebView() {
        return mWebView;
    }

    protected boolean hasLogin(EngineProxy engine) {
        return WebViewHelper.hasBDUSSCookie(engine);
    }

    public void loadUrl(String url) {
        this.mWebView.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    public void makeXlifeWebView(WebViewClient webViewClient, WebChromeClient webChromeClient) {
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // 设置WebView属性，能够执行Javascript脚本
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // These interfaces are removed by name so that page script cannot reach bridge objects the
        // platform itself may attach on those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Both calls exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置WebView第三方cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            // 设置Https、Http混合请求为兼容模式
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // 设置WebView的视口与页面适配方式
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        mWebView.getSettings().setDomStorageEnabled(true);

        //实现网页离线缓存
        String cacheDir = mContext.getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDir);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The cap is 1024 * 1024 * 8 = 8,388,608 bytes of application cache, kept in the app's
        // cache directory.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        //实现数据库存储
        mWebView.getSettings().setDatabaseEnabled(true);

        final String databasePath = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(databasePath);

        mWebView.setWebChromeClient(webChromeClient);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    /**
     * Builds the default clients. Both capture mXlifeViewListener as it is at this moment, so a
     * listener assigned later never reaches them. proxyName and proxy become the chrome client's
     * JsProxy.
     */
    public void makeXlifeWebView(String proxyName, Object proxy) {
        makeXlifeWebView(new XlifeWebViewClient(mXlifeViewListener, this),
                new XlifeWebChromeClient(proxyName, proxy, mXlifeViewListener, this));
    }

    /**
     * Only removes an error overlay if one is shown, and always returns false, so the caller makes
     * the back decision.
     */
    @Override
    public Boolean onBackpress() {
        removeErrorView();
        return false;
    }

    public abstract void onPageFinished(WebView view, String url);

    public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

    public abstract void onProgressChanged(int progress);


    public abstract void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl);

    /**
     * 如果plugin想要进行preOverrideURL校验，则在此方法中进行校验，校验返回的结果如果不为空，则采用此结果跳转，否则继续走preOverrideURL逻辑
     *
     * @param customPageType 用于向esp上报log的参数，标识业务类型
     * @return 如果校验的url地址还需要重新跳转到指定页面，则返回相应页面的url地址，否则返回null
     */
    protected String preOverrideUrl(String originUrl, EngineProxy engine, String customPageType) {
        // 拦截帐号同步逻辑
        accountSyncCheck(originUrl, engine);
        // 插件校验url逻辑
        String jumpUrl = null;
        // When the plugin check is off, jumpUrl stays null and the redirect helper decides.
        if (mIsNeedPluginCheckUrl) {
            jumpUrl = pluginCheck(originUrl, engine);
        }
        // 只有在插件校验url不需要跳转的情况下，再走callEngine逻辑
        if (TextUtils.isEmpty(jumpUrl)) {
            // Reached when the plugin check is off or gives null or an empty string. originUrl is
            // passed both as the URL to inspect and as the third argument.
            jumpUrl = RedirectUrlHelper.getSpecifyUrlParam(originUrl, customPageType,
                    originUrl);
            // A result equal to exit_webview, in any case, is not a URL. The listener gets command
            // 3001 with the exit type, and null is returned, so the original URL is kept. This
            // needs a non-null mXlifeViewListener.
            if (HOOK_EXIT_WEB_VIEW.equalsIgnoreCase(jumpUrl)) {
                Bundle bundle = new Bundle();
                bundle.putInt("webactivity_exit_type", Constant.TYPE_WEBACTIVITY_HOOK_EXIT);
                mXlifeViewListener.onPluginViewCommand(3001, bundle);
                return null;
            }
        }
        // Example: with the check off and the helper returning null, the result is null. A
        // non-empty plugin result skips the helper entirely.
        return jumpUrl;
    }

    /** 移除错误页 **/
    public void removeErrorView() {
        // Does nothing when no overlay is shown. Otherwise the WebView is blanked by clearView and
        // an empty document before the overlay is detached, so the failed page is not left
        // showing.
        if (this.mErrorView != null) {
            mWebView.clearView();
            mWebView.loadUrl("javascript:document.write(\"\")");
            mWebView.removeView(mErrorView);
            mErrorView = null;
        }
    }

    /** 是否需要插件校验url，如果需要的话保存插件名称 **/
    public void setIsNeedPluginCheckUrl(boolean isNeedPluginCheckUrl, String pluginName) {
        // Both values are overwritten together, so passing false still replaces the stored name.
        this.mIsNeedPluginCheckUrl = isNeedPluginCheckUrl;
        this.mPluginName = pluginName;
    }

    /**
     * 在该控制器处理不了返回操作时，优先检查xlifeview的onBackpress方法，如果此时退不出，也要检测此url,为null则按WebActivity逻辑走
     *
     * @param shouldLoadUrlWhenCannotBack
     */
    public void setShouldLoadUrlWhenCannotBack(String shouldLoadUrlWhenCannotBack) {
        this.mShouldLoadUrlWhenCannotBack = shouldLoadUrlWhenCannotBack;
    }

    public abstract boolean shouldOverrideUrlLoading(WebView view,
            String url);

    public void showErrorView() {
        showErrorView(true);
    }

    /** 显示错误页 **/
    public void showErrorView(final boolean pluginControl) {
        // At most one overlay exists. A repeat call while one is shown does nothing, even with a
        // different pluginControl.
        if (this.mErrorView == null) {
            this.mErrorView = WebViewHelper.createErrorView(AbsXlifeWebView.this,
                    pluginControl);
            mWebView.addView(mErrorView);
        }
    }
}
