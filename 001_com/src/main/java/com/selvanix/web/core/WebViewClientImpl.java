/*
 * Extends the framework's WebViewClient to log page starts and finishes, to report each finished
 * page's title to the WebViewCore's page listener, and to decide how each navigation is handled.
 * shouldOverrideUrlLoading first lets WebViewCore's intercept chain claim the URL. If no
 * interceptor does, the page loads it when it begins with a scheme from WebManager's supported
 * set, and otherwise it is handed to the system as a view intent.
 */
package com.selvanix.web.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.taobao.windvane.webview.m;
import android.webkit.WebView;

import com.selvanix.web.config.UrlInterceptType;
import com.selvanix.sdk.web.log.Logger2;

/**
 * 扩展WebViewClient功能接口
 */
public class WebViewClientImpl extends m {

    private WebViewCore webView;
    private String webViewTag;
    private Context context;

    public WebViewClientImpl(WebViewCore webView){
        // The super constructor already needs the context, so the WebViewCore must be non-null.
        // The tag is read once and reused in every log line.
        super(webView.getContext());
        this.webView = webView;
        this.webViewTag = webView.getWebViewTag();
        this.context = webView.getContext();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String title = view.getTitle();
        Logger2.log(webViewTag + "WebViewCore onPageFinished (url,title) = " + url + "," + title);

        // 分发标题
        WebViewConfig webViewConfig = webView.getWebViewConfig();
        // Skipped quietly when the core has no config or no listener. The title is read from the
        // WebView after super has run.
        if(webViewConfig!=null && webViewConfig.pageListener != null){
            webViewConfig.pageListener.onUpdateTitle(webView, title);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger2.log(webViewTag + "WebViewCore onPageStarted (url) = " + url);
    }

    /**
     * 先交给Url拦截处理;未拦截时,支持的scheme继续加载,其余交给系统Intent打开
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger2.log(webView.getWebViewTag()+ "WebViewCore shouldOverrideUrlLoading (url) = " + url);

        if(url==null){
            // Returning false for a null URL leaves it to the WebView instead of the intent path.
            return false;
        }

        // 被拦截时返回true
        if(webView.dispatchUrlIntercept(url, UrlInterceptType.SHOULD_OVERRIDE_URL_LOADIND)) {
            Logger2.log(webViewTag + "WebViewCore shouldOverrideUrlLoading Url拦截处理:拦截");
            return true;

        }else{
            Logger2.log(webViewTag + "WebViewCore shouldOverrideUrlLoading Url拦截处理:通过");
            // This is a prefix match, so with the default schemes "mailto:x" falls through to the
            // intent, while any http or https URL loads in place.
            for (String scheme : WebManager.getSupportScheme()) {
                if(url.startsWith(scheme)){
                    Logger2.log(webViewTag + "WebViewCore shouldOverrideUrlLoading Url通过,继续加载");
                    return false;
                }
            }
            try {
                Logger2.log(webViewTag + "WebViewCore shouldOverrideUrlLoading Intent解析:准备");
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                context.startActivity(intent);
                Logger2.log(webViewTag + "WebViewCore shouldOverrideUrlLoading Intent解析:成功");
                // Returns true whether or not the activity starts, for example when no app handles
                // the scheme, so the WebView never loads a URL it does not support.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.log(webViewTag + "WebViewCore shouldOverrideUrlLoading Intent解析:失败");
                return true;
            }
        }
    }

}
