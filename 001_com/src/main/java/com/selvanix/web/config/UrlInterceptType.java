/*
 * Tells an interceptor which of two paths brought the URL.
 */
package com.selvanix.web.config;

/** Where a URL is intercepted: loaded by actionLoad, or followed from the page. */
public enum UrlInterceptType {
    LOAD_URL, SHOULD_OVERRIDE_URL_LOADIND
}
