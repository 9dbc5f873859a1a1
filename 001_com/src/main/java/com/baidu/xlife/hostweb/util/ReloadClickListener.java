/*
 * Click handler for the error view's retry button: it removes the error view from the wrapped
 * AbsXlifeWebView and reloads the inner WebView.
 */
package com.baidu.xlife.hostweb.util;

import android.view.View;

import com.baidu.xlife.hostweb.AbsXlifeWebView;

final class ReloadClickListener implements View.OnClickListener {

    final AbsXlifeWebView webView;
    
    ReloadClickListener(final AbsXlifeWebView webView) {
        this.webView = webView;
    }
    
    @Override
    public void onClick(final View v) {
        webView.removeErrorView();
        webView.getWebView().reload();
    }

}
