/*
 * Static helpers for the host web container. They ask the EngineProxy about URLs and the BDUSS
 * login cookie, and show a failure message either as HTML written into the page or as a native
 * overlay whose retry button reloads. They also go back through WebView history while skipping
 * URLs that should not be revisited. Every engine request is a Bundle whose "action" key selects
 * the operation, sent through EngineProxy.execSync. Back navigation uses hasBDUSSCookie's result
 * and the caller's ignore list, and delegates each candidate entry to shouldIgnoreUrl.
 */
package com.baidu.xlife.hostweb.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.hostweb.AbsXlifeWebView;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.ArrayList;

public class WebViewHelper {

    private static final ILogger logger = LoggerFactory.getLogger("hostweb", "XlifeWebViewUtil");
    
    /**

     * 查询指定url是否需要前置处理

     * @param url {@link String} 指定的url

     * @param engineProxy {@link EngineProxy}

     * @param proxyName {@code String}

     * @return {@link String} 转码后的url，或者原来的url

     */

    public static String preOverrideUrl(final String url, final EngineProxy engineProxy, final String proxyName) {

        final Bundle bundle = new Bundle();

        bundle.putString("action", "preOverrideURL");

        bundle.putString("url", url);

        final Object result = engineProxy.execSync(proxyName, bundle);

        // The proxy is chosen by proxyName. A null reply falls back to the input url, and any
        // other reply is cast to String, so the proxy must answer with a String or nothing.
        return result != null ? (String) result : url;

    }
    
    /**
     * 
     * 加载错误页面
     * 
     * @param webView
     *             {@code WebView} 中间容器
     */
    public static void loadErrorPage(final WebView webView, final String errWord) {

        final StringBuffer errorPage = new StringBuffer();

        // Attribute values use single quotes so the markup can sit inside the double-quoted
        // JavaScript string literal built below without escaping.
        errorPage.append("<html><body><table style='margin:auto;text-align:left'>");

        errorPage.append("<tr style='height:30px'></tr>");

        errorPage.append("<tr><td>咦，好像出错了！先放松一下吧:)</td></tr>");

        errorPage.append("<tr style='height:30px'></tr>");

        errorPage.append("<tr><td>可能原因:</td></tr>");

        errorPage.append("<tr style='height:10px'></tr>");

        errorPage.append("<tr><td>网络信号弱</td></tr>");

        errorPage.append("<tr style='height:10px'></tr>");

        errorPage.append("<tr><td>找不到请求的页面</td></tr>");

        errorPage.append("<tr style='height:10px'></tr>");

        errorPage.append("</table></body></html>");

        // The page is replaced through a javascript: URL that calls document.write on the
        // currently loaded document, not by loading a new URL.
        webView.loadUrl("javascript:document.write(\"" + errorPage.toString() + "\")");

    }
    
    /**
     * 
     * 加载错误时刷新view
     * 
     * @param webView
     *             {@code AbsXlifeWebView} 中间容器
     * @param showRetryButton 是否显示刷新按钮
     * @return {@code LinearLayout}
     */
    public static View createErrorView(final AbsXlifeWebView webView, final boolean showRetryButton) {

        final WebView view = webView.getWebView();

        final Context context = view.getContext();

        final LinearLayout errorView = new LinearLayout(context);

        // The overlay takes the WebView's current pixel size; before the WebView has been laid out
        // both values are 0.
        final int webHeight = view.getHeight();

        final int webWidth = view.getWidth();

        errorView.setLayoutParams(new LinearLayout.LayoutParams(webWidth, webHeight));

        errorView.setOrientation(LinearLayout.VERTICAL);

        errorView.setBackgroundColor(Color.WHITE);

        errorView.setAlpha(1.0f);

        // Scrolling the WebView back to its origin happens before the overlay is returned to the
        // caller.
        view.scrollTo(0, 0);

        // Important:拦截所有点击事件

        errorView.setOnTouchListener(new ConsumeTouchListener());

        final TextView textView = new TextView(context);

        textView.setText("咦，好像出错了！先放松一下吧:)\n可能原因:\n网络信号弱\n找不到请求的页面");

        textView.setTextSize(18);

        textView.setTextColor(Color.BLACK);

        textView.setLineSpacing(0f, 1.5f);

        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,

            LayoutParams.WRAP_CONTENT);

        // setMargins takes raw pixels, so the 100-pixel left and top offset is not scaled by
        // screen density.
        errorParams.setMargins(100, 100, 0, 0);

        textView.setLayoutParams(errorParams);

        Button button = new Button(context);

        errorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        errorParams.setMargins(100, 5, 0, 0);

        button.setLayoutParams(errorParams);

        button.setText("点击刷新");

        button.setTextColor(Color.BLUE);

        button.setGravity(Gravity.LEFT);

        button.setTextSize(18);

        // Making the button's background fully transparent leaves only its blue text visible.
        button.getBackground().setAlpha(0);

        // The retry click removes this overlay through the container and then reloads the WebView.
        button.setOnClickListener(new ReloadClickListener(webView));

        errorView.addView(textView);

        // The text is always shown; the retry button is attached only when the caller asks for it.
        if (showRetryButton) {

            errorView.addView(button);

        }

        return errorView;

    }
    
    /**
     * 同步检测url是否需要拦截
     * 
     * @param url
     *            {@code String}
     * @param engineProxy
     *            {@code EngineProxy}
     */
    public static void preOverrideUrlSync(final String url, final EngineProxy engineProxy) {

        final Bundle bundle = new Bundle();

        bundle.putString("action", "preOverrideURLSync");

        bundle.putString("url", url);

        // The proxy name is fixed here and the reply is discarded, unlike preOverrideUrl, which
        // takes a proxy name and returns the rewritten URL.
        engineProxy.execSync("accountManagerProxy", bundle);

    }
    
    /**
     * 执行回退navigation，跳过需要忽略的url
     * 
     * @param privateWebView
     *            指定的内部WebView
     * @param shouldIgnoreUrlList 需要忽略的url列表
     *                                     
     * @param hasBDUSS          是否设置BDUSS的cookie
     * 
     * @return {@code boolean} 是否设置回退
     */
    public static boolean goBackSkippingUrls(final WebView privateWebView,
                                             final ArrayList<String> shouldIgnoreUrlList,
                                             final boolean hasBDUSS) {

        boolean goBack = false;

        // Works on a snapshot of the history, so the indexes used below stay consistent while the
        // loop runs.
        final WebBackForwardList history = privateWebView.copyBackForwardList();

        final String currentUrl = history.getCurrentItem().getUrl();

        logger.i("has login------------> " + hasBDUSS);

        // Walks from the entry just before the current one back to the oldest entry, stopping at
        // the first one shouldIgnoreUrl does not reject.
        for (int idx = history.getCurrentIndex() - 1; idx >= 0; idx--) {

            final WebHistoryItem item = history.getItemAtIndex(idx);

            final String url = item.getUrl();

            if (shouldIgnoreUrl(url, shouldIgnoreUrlList, hasBDUSS, currentUrl)) {

                logger.w("gobackUrl : ignore " + url);

                continue;

            }

            // The offset is negative. For example, with the current index 4, entry 3 ignored and
            // entry 2 accepted, the step is 2 - 4 = -2.
            int stepBack = idx - history.getCurrentIndex();

            // If the accepted entry equals the current item, the step grows by one more entry
            // back, e.g. from -2 to -3.
            if (history.getItemAtIndex(history.getCurrentIndex()).equals(history.getItemAtIndex(idx))) {

                logger.i("back to url eqauls current url, step--");

                stepBack -= 1;

            }

            logger.i("back step:" + stepBack);

            privateWebView.goBackOrForward(stepBack);

            goBack = true;

            break;

        }

        // When every earlier entry was ignored, or there were none, the history is cleared and
        // false tells the caller that no navigation happened.
        if (!goBack) {

            logger.i("jump all url and clean history");

            privateWebView.clearHistory();

        }

        return goBack;

    }
    
    /**
     * 检测登录BDUSS
     * 
     * @param engineProxy
     *            {@code EngineProxy}
     */
    public static boolean hasBDUSSCookie(final EngineProxy engineProxy) {

        boolean hasBDUSSCookie;

        final Bundle bundle = new Bundle();

        bundle.putString("action", "hasBDUSSCookieSync");

        final Object hasLogin = engineProxy.execSync("accountManagerProxy", bundle);

        // A null reply counts as not logged in; any other reply must be a Boolean, because it is
        // cast directly.
        if (hasLogin == null) {

            logger.i("accountManagerProxy check login result is null:" + hasLogin);

            hasBDUSSCookie = false;

        } else {

            hasBDUSSCookie = (Boolean) hasLogin;

        }

        return hasBDUSSCookie;

    }
    
    /**
     * A URL is ignored when it is a login URL per RedirectUrlHelper.isLoginUrl while the BDUSS
     * cookie is present, when it is in the ignore list, or when it equals currentUrl. The checks
     * run in that order and only affect which message is logged.
     */
    public static boolean shouldIgnoreUrl(final String url,
                                          final ArrayList<String> shouldIgnoreUrlList,
                                          final boolean hasBDUSS,
                                          final String currentUrl) {
        
        logger.w("isShouldIngnoreUrl url------------> " + url);

        // Starts as true; only the final else branch, reached when no rule matches, clears it.
        boolean shouldIgnoreUrl = true;

        if (RedirectUrlHelper.isLoginUrl(url) && hasBDUSS) {

            logger.i("login url and has login");

        } else if (shouldIgnoreUrlList.contains(url)) {

            logger.i("shouldIngnoreUrlList contains url");

        } else if (currentUrl.equals(url)) {

            logger.i("current url equals url");

        } else {

            shouldIgnoreUrl = false;

        }

        return shouldIgnoreUrl;

    }
}
