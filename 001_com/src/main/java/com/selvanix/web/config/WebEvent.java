/*
 * A plain holder with public fields and no checks, where any field left unset stays null.
 */
package com.selvanix.web.config;

import com.selvanix.web.core.WebViewCore;

/** An event a page posted: its raw text, name, parameter JSON, the page's callback and the web view. */
public class WebEvent {
    public String rawData;
    public String event;
    public String param;
    public String callback;
    public WebViewCore webView;
}
