/*
 * A single-method callback that receives a result kind and its text.
 */
package com.selvanix.sdk.webview;

/** Gets what the page hands back through the xmPlugin and xmLoginPlugin bridge calls. */
public interface XMWebBusinessCallback {
    void onWebResult(WebBusiness business, String result);
}
