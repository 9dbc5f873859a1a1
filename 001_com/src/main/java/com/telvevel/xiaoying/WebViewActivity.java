/*
 * Builds the page in initView: the title bar text and the loaded address both come from the
 * launching intent, and JavaScript is turned on for the page.
 */
package com.telvevel.xiaoying;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvevel.xiaoying.Functions.settings.TopBar;

/**
 * Shows a web page (about, feedback, privacy policy); the caller passes the page's title and
 * address as the extras "title" and "url".
 */
public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void initTag() {
        tag = WebViewActivity.class.getSimpleName();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview);
        new TopBar(this).setTvTitle(getIntent().getStringExtra("title"));
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
