/*
 * Extends the framework's chrome client only to log progress and title changes, prefixed with the
 * WebViewCore's tag, after letting super handle each event first.
 */
package com.selvanix.web.core;

import android.content.Context;
import android.webkit.WebView;

import com.selvanix.sdk.web.log.Logger2;

/**
 * 扩展WebChromeClient功能接口
 */
public class WebChromeClientImpl extends android.taobao.windvane.webview.g {

    private WebViewCore webView;
    private String webViewTag;
    private Context context;

    public WebChromeClientImpl(WebViewCore webView){
        // The tag and context are read once here, so the WebViewCore must be non-null and already
        // carry its tag.
        this.webView = webView;
        this.webViewTag = webView.getWebViewTag();
        this.context = webView.getContext();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        Logger2.log(webViewTag + "WebViewCore onProgressChanged (progress) = " + progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger2.log(webViewTag +"WebViewCore onReceivedTitle (title) = " + title);
    }

}
