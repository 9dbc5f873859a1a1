/*
 * No-op WebPageListener, so a caller can extend it and override only the callbacks it needs.
 */
package com.selvanix.web.listener;

import com.selvanix.web.core.WebViewCore;

public class WebPageListenerAdapter implements WebPageListener {

    @Override
    public void onPageBack(WebViewCore webView) {
    }

    @Override
    public void onPageClose(WebViewCore webView) {
    }

    @Override
    public void onUpdateTitle(WebViewCore webView, String title) {
    }

}
