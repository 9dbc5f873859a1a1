/*
 * Extends WebViewCore only to hold an XMWebBusinessCallback, which XMWebPlugin reads when a page
 * sends updateTitle; the three constructors pass straight to the base class.
 */
package com.selvanix.sdk.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.selvanix.web.core.WebViewCore;

public class XMWebView extends WebViewCore {

    /**
     * Stays null until setXMWebBusinessCallback is called.
     */
    private XMWebBusinessCallback mXMWebBusinessCallback;

    public XMWebView(Context context) {
        super(context);
    }

    public XMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XMWebBusinessCallback getXMWebBusinessCallback() {
        return mXMWebBusinessCallback;
    }

    public void setXMWebBusinessCallback(XMWebBusinessCallback xMWebBusinessCallback) {
        this.mXMWebBusinessCallback = xMWebBusinessCallback;
    }
}
