/*
 * Routes WebView chrome events for a hosted page. JavaScript prompt dialogs are answered by a
 * JsProxy built from the given name and object. Page load progress goes to the optional listener
 * and then to the owning view. Geolocation requests are shown to the user as a dialog.
 */
package com.baidu.xlife.hostweb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.xlife.hostweb.util.JsProxy;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class XlifeWebChromeClient extends WebChromeClient {
    private static ILogger logger = LoggerFactory.getLogger("hostweb", "XlifeWebChromeClient");

    private JsProxy jsProxy;
    public IXlifeViewListener viewListener;
    private AbsXlifeWebView xlifeView;

    public XlifeWebChromeClient(String proxyName, Object proxy, IXlifeViewListener mXlifeViewListener, AbsXlifeWebView xlifeWebView) {
        this.jsProxy = new JsProxy(proxyName, proxy);
        this.viewListener = mXlifeViewListener;
        this.xlifeView = xlifeWebView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // 询问用户是否授予该网页定位权限，且不保留授权结果
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than positive denies, and passing false for retain means the
                // same origin is asked again next time.
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        // Making the dialog non-cancelable forces a button press, so the callback is always
        // invoked.
        new AlertDialog.Builder(xlifeView.mContext).setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).setCancelable(false).show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /* 接收并处理 JavaScript 的提示对话框，交由 JsProxy 处理并返回结果
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean flag = false;
        if (jsProxy == null) {
            logger.e("mJsProxy is null");
        } else {
            // The prompt's message text goes to the proxy, and its returned string becomes the
            // value the page's prompt call receives.
            String res = jsProxy.call(view, message);
            result.confirm(res);
            // Returning true tells WebView the prompt was handled, so no default prompt dialog
            // appears.
            flag = true;
        }
        return flag;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The listener is public and may be null, but xlifeView is not checked, so the constructor
        // must receive a non-null view.
        if (viewListener != null) {
            viewListener.onPluginViewProgress(progress);
        }
        xlifeView.onProgressChanged(progress);
        super.onProgressChanged(view, progress);
    };
}
