/*
 * Callbacks for a WebViewCore's back, close and title events; onUpdateTitle is called by
 * WebViewClientImpl whenever a page finishes loading.
 */
package com.selvanix.web.listener;

import com.selvanix.web.core.WebViewCore;

/**
 * 回调给外界的页面事件
 */
public interface WebPageListener {
    public void onPageBack(WebViewCore webView);
    public void onPageClose(WebViewCore webView);
    public void onUpdateTitle(WebViewCore webView, String title);
}
