/*
 * Built-in WebView page used when no plugin supplies a view. getPluginView reads the arguments and
 * resolves the start URL, wrapping it in a local xlifeJump.html when that file exists. It then
 * registers back-navigation rules, builds the WebView with a JsManager interface and loads the
 * page. onPageStarted shows a loading indicator through ProgressHandler and schedules
 * CheckLoadRunnable to run after 60 seconds. onProgressChanged records progress and, above 50,
 * hides the indicator and cancels the timeout. Back presses try the history rules before letting
 * the host exit.
 */
package com.baidu.xlife.hostweb.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.hostweb.AbsXlifeWebView;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.hostweb.component.ProgressIndicator;
import com.baidu.xlife.hostweb.component.WebActivityDialogManager;
import com.baidu.xlife.hostweb.component.XlifeHtmlQuickExitView;
import com.baidu.xlife.hostweb.util.JsManager;
import com.baidu.xlife.hostweb.util.WebViewHelper;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class XlifeWebViewImpl extends AbsXlifeWebView {

  ILogger logger = LoggerFactory.getLogger("hostweb", "XlifeWebViewImpl");

  private String pageUrl = "file:///android_asset/homepage/index.html";

  private WebActivity.PageSrcEnum pageSrc = WebActivity.PageSrcEnum.SHOW_XLIFE;

  private Boolean showErrorHtml = false;

  private boolean needPluginCheck = false;

  private EngineProxy engineProxy;

  /**
   * Static, so every new instance resets it to false and onRestoreInstanceState sets it to true.
   * getRestored therefore reflects only the most recent instance.
   */
  static private String restored = "false";

  ProgressIndicator loadingView;

  WebActivityDialogManager progressDialogManager;

  public XlifeWebViewImpl(Context context, final XlifeHtmlQuickExitView xlifeHtmlQuickExitView) {
    super(context);
    restored = "false";
    quickExitView = xlifeHtmlQuickExitView;
    engineProxy = new EngineProxy();
    initDialogs();
  }

  public static String getRestored() {
    return restored;
  }

  private void openUri(Context context, String uri) {
    try {
      // Non-http links go to whatever app handles ACTION_VIEW. NEW_TASK allows a non-activity
      // context, and a failure such as no matching app is logged instead of thrown.
      Intent i = new Intent("android.intent.action.VIEW", Uri.parse(uri));
      i.addCategory(Intent.CATEGORY_BROWSABLE);
      i.setComponent(null);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(i);
    } catch (Exception e) {
      logger.w("", e);
    }
  }

  /**
   * Returns true when back was handled here. It first asks backJumpIgnoreUrl; failing that, it
   * loads mShouldLoadUrlWhenCannotBack when the current page is a different one. Returning false
   * lets the caller close the view.
   */
  private boolean tryGoBack() {
    boolean usedToShowPage = false;
    if (null != mWebView) {
      WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
      if (webBackForwardList != null) {
        WebHistoryItem item = webBackForwardList.getCurrentItem();
        if (item != null) {
          // A null URL becomes empty so that the equals test below cannot throw.
          String url = item.getUrl() == null ? "" : item.getUrl();
          if (backJumpIgnoreUrl(hasLogin(engineProxy))) {
            usedToShowPage = true;
          } else if (!TextUtils.isEmpty(mShouldLoadUrlWhenCannotBack) && !url.equals(mShouldLoadUrlWhenCannotBack)) {
            logger.i("need load url when cannot back:" + mShouldLoadUrlWhenCannotBack);
            mWebView.loadUrl(mShouldLoadUrlWhenCannotBack);
            usedToShowPage = true;
          } else {
            logger.i("exit webview");
          }
        }
      }
    }
    return usedToShowPage;
  }

  private void readPluginParams(Bundle args) {
    needPluginCheck = args.getBoolean("need_plugin_check");
    mPluginName = args.getString("plugine_name");
    showErrorHtml = args.getBoolean("showErrorHtml", false);
  }

  private void readPageParams(Bundle args){
    // page_src may be absent, which leaves pageSrc null and skips every SHOW_XLIFE branch.
    pageSrc = (WebActivity.PageSrcEnum) args.getSerializable("page_src");
    pageUrl = args.getString("path");
    if(TextUtils.isEmpty(pageUrl)){
      pageUrl = "file:///android_asset/homepage/index.html";
    }
    //拼接file://
    if (pageSrc == WebActivity.PageSrcEnum.SHOW_XLIFE && !TextUtils.isEmpty(pageUrl)
        && pageUrl.indexOf("://") == -1) {
      pageUrl = "file://" + pageUrl;
    }
  }

  private void prepareUrl(Bundle args){
    ArrayList<String> ingnoreUrls = new ArrayList<String>();
    if (pageSrc == WebActivity.PageSrcEnum.SHOW_XLIFE) {
      setShouldLoadUrlWhenCannotBack(pageUrl);
      // 添加忽略回退跳转的页面，添加首页的切换城市页面
      ingnoreUrls.add(pageUrl.substring(0, pageUrl.lastIndexOf("/")) + "/city.html");
    }

    ArrayList<String> ingnoreUrlsFromBussiness = args
        .getStringArrayList("hope_ingnore_url_when_back");
    if (ingnoreUrlsFromBussiness != null && ingnoreUrlsFromBussiness.size() > 0) {
      ingnoreUrls.addAll(ingnoreUrlsFromBussiness);
    }
    addIgnoreUrls(ingnoreUrls);

    if (needPluginCheck) {
      setIsNeedPluginCheckUrl(needPluginCheck, mPluginName);
    }
    File file = mContext.getApplicationContext().getFileStreamPath("xlifeJump.html");
    if (file.exists()) {
      pageUrl = "file://" + file.getAbsolutePath() + "?xlife_jump=" + pageUrl;
    } else {
      logger.e("cant find xlifeJump.html");
    }

    logger.i("load url-------------->" + pageUrl);
  }

  String currentUrl = null;

  /**
   * Holds -1 until the first onProgressChanged. It is atomic because CheckLoadRunnable reads it on
   * the main looper.
   */
  AtomicInteger progress = new AtomicInteger(-1);

  private Runnable checkLoadRunnable = new CheckLoadRunnable(this);
  /**
   * Bound to the main looper, so ProgressHandler's UI changes and the timeout run on the UI thread
   * no matter which thread posts them.
   */
  private Handler progressHandler = new ProgressHandler(this, Looper.getMainLooper());

  @Override
  public View getPluginView(Context context, Bundle args,
      final IXlifeViewListener mXlifeViewListener) {

    this.mXlifeViewListener = mXlifeViewListener;

    // Order matters. readPluginParams sets needPluginCheck and mPluginName, which prepareUrl uses.
    // readPageParams sets pageSrc and pageUrl before prepareUrl rewrites pageUrl.
    readPluginParams(args);

    readPageParams(args);

    prepareUrl(args);

    //1 提早添加jsManager
    JsManager jsManager = new JsManager(mContext, mWebView, this.mXlifeViewListener);
    //2 创建view,并且添加js接口
    makeXlifeWebView("BaiduXlife", jsManager);

    // With showErrorHtml set, the progress dialog is dismissed and the error page is shown instead
    // of the resolved URL.
    if (showErrorHtml) {
      progressDialogManager.dismissProgressDialog();
      WebViewHelper.loadErrorPage(mWebView, null);
    } else {
      loadUrl(pageUrl);
    }
    return mWebView;
  }

  XlifeHtmlQuickExitView quickExitView;

  @Override
  public void onDestory() {
    // Clears the back-navigation rules and releases the WebView. It is removed and destroyed only
    // while it still has a parent; otherwise it is stopped, paused and dropped.
    mIngnoreUrlListWhenBack.clear();
    mShouldLoadUrlWhenCannotBack = null;
    if (null != mWebView) {
      mWebView.stopLoading();
      mWebView.onPause();
      ViewParent parent = mWebView.getParent();
      if (null != parent) {
        ((ViewGroup) parent).removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
      }
      mWebView = null;
    }

    if (null != loadingView) {
      loadingView.release();
      loadingView = null;
    }
    // 不负责回收quickexitview，根源不负责任
    if (null != quickExitView) {
      quickExitView = null;
    }

  }

  @Override
  public void onPageFinished(WebView webView, String url) {


  }

  @Override
  public void onPageStarted(WebView arg0, String url, Bitmap arg2) {

    this.currentUrl = url;
    // Skips the jump page and about:blank, so the intermediate redirect neither shows the
    // indicator nor starts the timeout.
    if (null != mWebView && !url.contains("xlifeJump.html") && !url.contains("about:blank")) {

      // 防止开始时候网络图片加载时间过长,影响体验，在加载过程中禁掉所有自网络加载的图片
      mWebView.getSettings().setBlockNetworkImage(true);
      progressHandler.sendEmptyMessage(101);
      // 一分钟页面加载超时提示
      progressHandler.postDelayed(checkLoadRunnable, 60000L);
    }
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onProgressChanged(int progress) {

    this.progress.set(progress);

    // Progress above 50 counts as loaded: at 51 network images are re-enabled, 102 is sent and the
    // timeout is cancelled, but at 50 nothing happens here. The timeout check treats 50 as loaded,
    // so the indicator then stays up. The same URL filter as in onPageStarted applies.
    if (progress > 50 && null != mWebView && !TextUtils.isEmpty(currentUrl)
        && !currentUrl.contains("xlifeJump.html") && !currentUrl.contains("about:blank")) {
      mWebView.getSettings().setBlockNetworkImage(false);

      progressHandler.sendEmptyMessage(102);
      // 关闭超时检测
      progressHandler.removeCallbacks(checkLoadRunnable);
    }
  }

  @Override
  public void onReceiveResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onReceivedError(WebView arg0, int arg1, String arg2, String arg3) {
    progressDialogManager.dismissProgressDialog();
    loadingView.hide();
  }

  @Override
  public void onRestart() {

  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Also sets the static restored flag, so getRestored reports true until another instance is
    // created.
    mWebView.restoreState(savedInstanceState);
    setRestored("true");
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    mWebView.saveState(outState);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {

    if (!TextUtils.isEmpty(url)) {

      // An http or https link goes through preOverrideUrl with the xlifehook tag. If that returns
      // a different non-empty URL, that URL is loaded here and true is returned; otherwise false
      // lets the WebView load the original.
      if (url.startsWith("http://") || url.startsWith("https://")) {

        String afterUrl = preOverrideUrl(url, engineProxy, "xlifehook");

        if (null != mWebView && !TextUtils.isEmpty(afterUrl) && !url.equals(afterUrl)) {

          logger.d("preOverrideUrl---->" + afterUrl);

          mWebView.loadUrl(afterUrl);
        } else {
          return false;
        }

      } else {
        // Any other scheme is handed to an external app, and the WebView does not load it.
        logger.w("start activity:" + url);
        openUri(mContext, url);
      }

      return true;
    }

    // A null or empty URL is left to the WebView.
    return false;
  }

  public static void setRestored(String mRestored) {
    XlifeWebViewImpl.restored = mRestored;
  }

  private void initDialogs() {
    progressDialogManager = WebActivityDialogManager.getProgressDialogManager(mContext);
    loadingView = new ProgressIndicator(mContext);
  }

  @Override
  public Boolean onBackpress() {
    // The base handling runs first, but its result is ignored; tryGoBack decides the return value.
    super.onBackpress();
    return tryGoBack();
  }



}
