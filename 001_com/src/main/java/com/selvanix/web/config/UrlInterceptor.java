/*
 * A one-method hook that is given the web view, the URL and how the URL arrived.
 */
package com.selvanix.web.config;

import com.selvanix.web.core.WebViewCore;

/** Set in WebViewConfig.urlInterceptor: true takes the URL away from the web view. */
public interface UrlInterceptor {
    boolean onIntercept(WebViewCore webView, String url, UrlInterceptType type);
}
