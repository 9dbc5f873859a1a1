/*
 * Shows the account-binding page in an XMWebView and saves the tokens the page sends back.
 * XiamiSDK.bind starts this activity with an XMLoginConfig and a token as extras. onCreate puts
 * the web view into the caller's layout when the config names one, or into a full-screen
 * LinearLayout otherwise, then loads PackageInfo.LOGIN_URL with the app key and token. The page
 * calls back through XMLoginPlugin into onWebResult: titles go to the optional title view, and
 * token strings are parsed and stored with MusicSdk. Closing the page finishes the activity.
 */
package com.selvanix.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvanix.api.AppConfig;
import com.selvanix.api.MusicSdk;
import com.selvanix.sdk.PackageInfo;
import com.selvanix.sdk.entities.XMLoginConfig;
import com.selvanix.sdk.webview.WebBusiness;
import com.selvanix.sdk.webview.XMWebBusinessCallback;
import com.selvanix.sdk.webview.XMWebView;
import com.selvanix.web.util.ParamUtils;
import com.selvanix.web.core.WebViewConfig;
import com.selvanix.web.core.WebViewCore;
import com.selvanix.web.listener.WebPageListenerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定页面，在WebView中展现登录地址
 */
public class XMLoginActivity extends Activity implements View.OnClickListener, XMWebBusinessCallback {
    public static final String CONFIG = "config";
    public static final String TOKEN = "token";

    private XMWebView mWebView;
    private XMLoginConfig mXMLoginConfig;
    private TextView mTitleView;
    private String mToken;
    /**
     * Zero means no back button is configured; the field is set only from a positive config id.
     */
    private int leftBtnId = 0;

    final void closeWebView() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the configured left button reacts, by stepping the web view back.
        if (v.getId() == leftBtnId) {
            mWebView.tryGoBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new XMWebView(this);
        WebViewConfig webViewConfig = new WebViewConfig();
        webViewConfig.needCookies = true;
        webViewConfig.pageListener = new WebPageListenerAdapter() {
            @Override
            public void onUpdateTitle(WebViewCore webViewCore, String title) {
            }

            @Override
            public void onPageClose(WebViewCore wvc) {
                // A page close ends the activity and returns to whoever called bind.
                closeWebView();
            }

            @Override
            public void onPageBack(WebViewCore wvc) {

            }
        };
        mWebView.updateConfig(webViewConfig);
        mWebView.setXMWebBusinessCallback(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be missing; a null config falls through to the default layout below.
            mXMLoginConfig = intent.getParcelableExtra(CONFIG);
            mToken = intent.getStringExtra(TOKEN);
        }
        // The custom layout is used only when both the layout id and the container id are
        // positive; a config with just one of them gets the plain layout.
        if (mXMLoginConfig != null && mXMLoginConfig.getLayoutId() > 0
                && mXMLoginConfig.getWebViewContainerId() > 0) {
            View layout = getLayoutInflater().inflate(mXMLoginConfig.getLayoutId(), null);
            ViewGroup container = (ViewGroup) layout.findViewById(mXMLoginConfig.getWebViewContainerId());
            if (mXMLoginConfig.getTopBarLeftBtnId() > 0) {
                leftBtnId = mXMLoginConfig.getTopBarLeftBtnId();
                View button = layout.findViewById(leftBtnId);
                if (button != null)
                    button.setOnClickListener(this);
            }

            if (mXMLoginConfig.getTopBarTitleId() > 0) {
                // Otherwise the title view stays null, and TITLE results are then dropped.
                mTitleView = (TextView) layout.findViewById(mXMLoginConfig.getTopBarTitleId());
            }
            container.addView(mWebView);
            setContentView(layout);
        } else {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(mWebView);
            setContentView(linearLayout, layoutParams);
        }
        // Holds either the default page or the bind page that XiamiSDK.login saved.
        String url = PackageInfo.LOGIN_URL;
        // A trailing slash is forced before the query string, so a LOGIN_URL of A becomes
        // A/?api_key=K&token=T.
        if (!url.endsWith("/")) {
            url += "/";
        }
        String source = String.format("%s?api_key=%s&token=%s",
                url,
                AppConfig.APP_KEY,
                mToken
        );

        mWebView.actionLoad(source);
    }

    @Override
    public void onWebResult(WebBusiness business, String result) {
        switch (business) {
            case TITLE:
                if (mTitleView != null) {
                    mTitleView.setText(result);
                }
                break;
            case ACCESSTOKEN:
                JSONObject jsonObject = null;
                try {
                    // The page sends a parameter string, which is turned into JSON so that each
                    // field can be read with a default.
                    jsonObject = ParamUtils.parseParamStrToJson(result);
                    ParamUtils.ParamReader paramReader = new ParamUtils.ParamReader(jsonObject);
                    String userId = paramReader.getParamString("user_id", "0");
                    String openId = paramReader.getParamString("open_id", "");
                    String accessToken = paramReader.getParamString("access_token", "");
                    long accessExpires = paramReader.getParamLong("access_expires", 0);
                    String refreshToken = paramReader.getParamString("refresh_token", "");
                    long refreshExpies = paramReader.getParamLong("refresh_expires", 0);

                    // userId defaults to "0", so storage is skipped only when the page sends an
                    // empty user_id; a missing user_id still stores the tokens under user "0".
                    if (!TextUtils.isEmpty(userId)) {
                        MusicSdk.storeToken(accessToken, refreshToken, accessExpires, userId, openId);
                    }
                } catch (JSONException e) {
                    // A malformed string only logs the stack trace, and nothing is stored.
                    e.printStackTrace();
                }
                break;
        }
    }
}
