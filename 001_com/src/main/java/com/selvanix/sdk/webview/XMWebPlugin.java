/*
 * Exposes two actions to web pages under the plugin name xmPlugin: closeWebView asks the hosting
 * XMWebView to close, and updateTitle hands a title to that view's business callback.
 * performPlugin dispatches by action name, and both handlers act only when the callback's web view
 * is an XMWebView.
 */
package com.selvanix.sdk.webview;

import android.taobao.zenlarex.plugin.h;

import com.selvanix.core.util.Logger2;
import com.selvanix.web.plugin.BasePlugin;

public class XMWebPlugin extends BasePlugin {

    private static final String PLUGIN_NAME = "xmPlugin";

    private static final String METHOD_CLOSE_WEBVIEW = "closeWebView";

    private static final String METHOD_UPDATE_TITLE = "updateTitle";

    @Override
    public boolean checkPluginAuth(String url, String jsUrl, String classz, String method) {
        return super.checkPluginAuth(url, jsUrl, classz, method);
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean performPlugin(String action, String param, h callback) {

        // Returns true only for the two known actions; a null or unknown action returns false so
        // the call is reported as unhandled.
        if(action != null) {
            //call检测
            if(action.equals(METHOD_CLOSE_WEBVIEW)) {
                closeWebView(param, callback);
                return true;
            }else if(action.equals(METHOD_UPDATE_TITLE)){
                updateTitle(param, callback);
                return true;
            }
        }
        return false;
    }

    private void closeWebView(String param, h callback) {
        Logger2.d("XMWebPlugin", "closeWebView");
        if(callback != null) {
            android.taobao.zenlarex.webview.a_2 v = callback.getWebview();
            if(v instanceof XMWebView){
                ((XMWebView)v).tryClose();
            }
        }
    }

    private void updateTitle(String title, h callback){
        Logger2.d("XMWebPlugin", "updateTitle");
        android.taobao.zenlarex.webview.a_2 v = callback.getWebview();
        // The param string is passed unchanged as the title, tagged WebBusiness.TITLE.
        if(v instanceof XMWebView){
            ((XMWebView)v).getXMWebBusinessCallback().onWebResult(WebBusiness.TITLE, title);
        }
    }
}
