/*
 * Turns page start, finish and load errors into listener state updates, each under
 * Constant.CODE_ON_UPDATE with a state int. It then forwards each event to the owning
 * AbsXlifeWebView. URL override decisions go straight to that page.
 */
package com.baidu.xlife.hostweb;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.xlife.ConfigConstant;
import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class XlifeWebViewClient extends WebViewClient {
    private ILogger logger;
    private AbsXlifeWebView xlifeView;
    private IXlifeViewListener viewListener;

    /**
     * Both arguments are used without null checks in every callback, so both must be non-null.
     */
    public XlifeWebViewClient(IXlifeViewListener mXlifeViewListener, AbsXlifeWebView xlifeWebView) {
        logger = LoggerFactory.getLogger("hostweb", "XlifeWebView");
        this.viewListener = mXlifeViewListener;
        this.xlifeView = xlifeWebView;
    }

    private void showErrorAndStop(WebView view, String failingUrl) {
        // Stopping first halts the failing load before the overlay is added on top.
        view.stopLoading();
        xlifeView.showErrorView();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Bundle bundle = new Bundle();
        // state 2: page finished
        bundle.putInt("state", ConfigConstant.STATE_ON_PAGE_FINISH);
        viewListener.onPluginViewStateUpdate(Constant.CODE_ON_UPDATE, bundle);
        xlifeView.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        logger.v("WebViewClient-onPageStarted. url=" + url);
        Bundle bundle = new Bundle();
        // state 1: page started
        bundle.putInt("state", ConfigConstant.STATE_ON_PAGE_START);
        viewListener.onPluginViewStateUpdate(Constant.CODE_ON_UPDATE, bundle);
        xlifeView.onPageStarted(view, url, favicon);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        logger.w("onReceivedError: code--->" + errorCode + " ,msg--->" + description + ", failingUrl--->"
                + failingUrl);
        // The overlay appears before the listener and page hear of the error. Repeat errors add no
        // second overlay, because showErrorView ignores calls while one is shown.
        showErrorAndStop(view, failingUrl);
        Bundle bundle = new Bundle();
        // state 3: load error
        bundle.putInt("state", ConfigConstant.STATE_ON_ERROR);
        viewListener.onPluginViewStateUpdate(Constant.CODE_ON_UPDATE, bundle);
        xlifeView.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        logger.d("WebViewClient-OverrideUrl. url=" + url);
        // Returning true keeps the WebView from loading the URL itself, and the page alone makes
        // that decision.
        return xlifeView.shouldOverrideUrlLoading(view, url);
    }
}
