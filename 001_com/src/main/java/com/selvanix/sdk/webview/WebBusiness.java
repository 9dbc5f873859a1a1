/*
 * Names the two kinds of result a page can return.
 */
package com.selvanix.sdk.webview;

/** What a page hands back to its XMWebView's business callback. */
public enum WebBusiness {
    TITLE, ACCESSTOKEN
}
