/*
 * Web-layer plugin that lets the binding page deliver tokens. A "getToken" action forwards its raw
 * params string, as an ACCESSTOKEN result, to the business callback of the hosting XMWebView,
 * which in XMLoginActivity parses and stores it.
 */
package com.selvanix.sdk.account;

import android.taobao.zenlarex.plugin.h;

import com.selvanix.core.util.Logger2;
import com.selvanix.sdk.webview.WebBusiness;
import com.selvanix.sdk.webview.XMWebView;
import com.selvanix.web.plugin.BasePlugin;

public class XMLoginPlugin extends BasePlugin {

    private static final String PLUGIN_NAME = "xmLoginPlugin";

    private static final String METHOD_GET_TOKEN = "getToken";

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean performPlugin(String action, String params, h callback) {
        // Returns true only for getToken; any other or null action is reported as unhandled.
        boolean result = false;
        if (action != null) {
            if (action.equals(METHOD_GET_TOKEN)) {
                this.getToken(params, callback);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean checkPluginAuth(String action, String url, String cookie, String referer) {
        return super.checkPluginAuth(action, url, cookie, referer);
    }

    private void getToken(String params, h callback) {
        Logger2.d("XMLoginPlugin", METHOD_GET_TOKEN);
        if (callback != null) {
            android.taobao.zenlarex.webview.a_2 webview = callback.getWebview();
            // Other web view types are ignored, so the token string is dropped.
            if (webview instanceof XMWebView) {
                XMWebView xmWebView = (XMWebView) webview;
                xmWebView.getXMWebBusinessCallback().onWebResult(WebBusiness.ACCESSTOKEN, params);
            }
        }
    }

}
