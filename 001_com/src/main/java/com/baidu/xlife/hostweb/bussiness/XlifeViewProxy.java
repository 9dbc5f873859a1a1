/*
 * Hosts one page view and relays host calls to it. The constructor reads options from the args
 * Bundle, takes the WebViewBridge stored under key_result_receiver and creates the quick exit
 * view. attachView must then run to choose the view: a named plugin, the webview plugin, or the
 * built-in XlifeWebViewImpl. If that view is a WebView, a WebViewInjector is attached to it.
 * Lifecycle, result and back-key calls go to pluginInstance and do nothing while it is null.
 * finish reports CODE_ON_FINISH with exitResult, destroys the instance and may end the web
 * process.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.account.WebAccountManager;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.hostweb.IPluginView;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.component.WebViewInjector;
import com.baidu.xlife.hostweb.component.XlifeHtmlQuickExitView;
import com.baidu.xlife.hostweb.page.XlifeWebViewImpl;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.utils.ProcessUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * This class implements the business logic of the Xlife view.<br/>
 * Note: ensure to call the attachView to initiate the view object.
 *
 */
public class XlifeViewProxy  {

  private ILogger logger = LoggerFactory.getLogger("engine.view","XlifeViewProxy");

  private final Context context;

  private String action = "";

  private String pluginName = null;

  private Boolean loadPluginView = false;

  private IPluginView pluginInstance = null;

  /**
   * Read from need_exit_process, defaulting to true; it decides whether finish ends the web
   * process.
   */
  private boolean exitProcess = true;

  WebViewBridge bridge;

  /**
   * Package-visible so that ViewHandler can reach it. It stays null unless attachView produced a
   * WebView.
   */
  WebViewInjector webViewInjector;

  private View currentView;

  private Bundle args;


  /**
   * Field initializers such as handler and viewListener run before this body. Within the body,
   * quickExitCallback and bridge must be set before ensureQuickExitView, which passes both to the
   * quick exit view.
   */
  public XlifeViewProxy(Bundle args,      Context context, XlifeHtmlQuickExitView.ExitListener quickExitListener)        {

    this.context = context;
    this.quickExitCallback = quickExitListener;
    bridge = args.getParcelable("key_result_receiver");

    this.args = args;

    readArgs(args);

    exitResult = new Bundle();

    ensureQuickExitView();
  }

  private void initInjector(WebView webView) {
    webViewInjector = new WebViewInjector(this.context,  bridge);
    webViewInjector.attach(webView);
  }

  private XlifeHtmlQuickExitView quickExitView;
  /**
   * Handler() binds to the looper of the thread that builds the proxy. ViewHandler calls back into
   * deliverResult and webViewInjector.
   */
  Handler handler = new ViewHandler(this);

  private XlifeHtmlQuickExitView.ExitListener quickExitCallback;

  private IXlifeViewListener viewListener = new ViewEventForwarder(this);

  private Bundle exitResult;

  private View createPluginView(final String name) {
    // args is the bundle later handed to the plugin, so this overwrites its action entry. The
    // action field keeps the value read earlier in readArgs.
    args.putString("action", "getPluginView");
    // The result of execSync is cast to IPluginView. A null result leaves pluginInstance null, and
    // the method then returns null.
    pluginInstance = (IPluginView) new EngineProxy().execSync(name, args);
    if (null != pluginInstance) {
      View view = pluginInstance.getPluginView(context, args, viewListener);
      if (null != view) {
        return view;
      }
    }
    return null;
  }

  private void readArgs(Bundle args){
  action = args.getString("action");
  loadPluginView = args.getBoolean("load_plugin_view");
  pluginName = args.getString("plugine_name");
  exitProcess = args.getBoolean("need_exit_process", true);
  }

final  void deliverResult(Bundle bundle){
    quickExitCallback.onExit(bundle);
  }

  private View resolveView(){
    View view=null;
    // Priority order: an explicit load_plugin_view flag first, then a webview module in the
    // upgrade config, and otherwise the built-in page.
    if (loadPluginView) {
      logger.i("load plugin from" + pluginName);
      view = createPluginView(pluginName);
    } else if (isWebviewPluginEnabled()) {
      logger.i("load plugin from webview plugin");
      view = createPluginView("webview");
    } else {
      logger.i("load plugin from default webview");
      view = createDefaultView();
    }
    return view;

  }

  private boolean isWebviewPluginEnabled(){
    return UpgradeManager.getInstance().getModuleConfig().hasModule("webview");
  }


  private View createDefaultView() {
    pluginInstance = new XlifeWebViewImpl(context, quickExitView);
    // The built-in page receives quickExitView so that it can hide and show the exit button while
    // pages load.
    View view = pluginInstance.getPluginView(context, args, viewListener);
    return view;
  }

  private void ensureQuickExitView() {
  if (quickExitView == null) {
    quickExitView = new XlifeHtmlQuickExitView(context, quickExitCallback, bridge);
  }
}

  /**
   * Hides the view and drops the reference. ensureQuickExitView would build a new one, but only
   * the constructor calls it.
   */
  private void releaseQuickExitView() {
  if (quickExitView != null) {
    quickExitView.hide();
    quickExitView = null;
  }
}



/**
 * Must run after construction and before lifecycle calls can reach anything, because it sets
 * pluginInstance and currentView. A null view leaves currentView null, and loadUrl2 then returns
 * false.
 */
public void attachView (){
 currentView=resolveView();
  if(currentView instanceof WebView){
    initInjector((WebView) currentView);
  }
}
  /**
   * Receives the forwarded activity result and forward it to the view component.
   */
  public void forwardResult(int requestCode, int resultCode, Intent data) {
    if(null!=pluginInstance){
      pluginInstance.onReceiveResult(requestCode, resultCode, data);
    }
  }
  /**
   * Force to finish the action.
   */
  public void finish(Bundle bundle) {
  // Does nothing unless a page exists. Because pluginInstance is cleared below, a second call is
  // ignored.
  if(null!=pluginInstance){
    releaseQuickExitView();

    // 处理错误码
    if (bundle != null && bundle.getInt("webactivity_exit_type") != 0) {
      // Only a non-zero exit type is copied. getInt also returns 0 for a missing key, so an absent
      // type and an explicit 0 look the same.
      exitResult.putInt("webactivity_exit_type", bundle.getInt("webactivity_exit_type"));
    }


    if(isWebProcess()){
      // In the web process, a BDUSS entry taken from WebAccountManager is added under a domain
      // key, so the receiver of CODE_ON_FINISH gets it with the result.
      exitResult.putString(".baidu.com", "BDUSS="+ WebAccountManager.getInstance().getBduss());

    }
    // Reported before onDestory, so the listener is notified while the page still exists.
    viewListener.onPluginViewStateUpdate(Constant.CODE_ON_FINISH, exitResult);
    pluginInstance.onDestory();
    pluginInstance=null;

    // The whole process ends only in the :xlife_web process, and only when need_exit_process was
    // not false.
    if(isWebProcess()){
      if(exitProcess){
        //结束web进程
        try {
            System.exit(0);

        } catch (Exception e1) {
          logger.e("", e1);
        }
      }

    }

  }
  }

  public boolean loadUrl2(String url) {
    boolean result=false;
    if(null!=currentView&&currentView instanceof WebView){
      ((WebView)currentView).loadUrl(url);
      result=true;
    }
    return result;
  }

  public View getCurrentView(){
    return currentView;
  }

  public void saveState(Bundle outState) {
    if(null!=pluginInstance){
      pluginInstance.onSaveInstanceState(outState);
    }
  }

  public void restoreState(Bundle savedInstanceState) {
    if(null!=pluginInstance){
      pluginInstance.onRestoreInstanceState(savedInstanceState);
    }
  }

  /**
   * The back button pressed.
   * @return whether the back key has been handled.
   */
  public boolean handleBack() {
    if (null != pluginInstance) {
      // When the page does not consume the back press, the exit view is released before false is
      // returned, so the host can close.
      boolean used = pluginInstance.onBackpress();
      if (!used) {

        releaseQuickExitView();

      }
      return used;
    }
    return false;
  }

  public void start() {
 if(null!=pluginInstance){
   pluginInstance.onStart();
 }
  }
  public void restart() {
    if(null!=pluginInstance){
      pluginInstance.onRestart();
    }
  }
  public void stop() {
    if(null!=pluginInstance){
      pluginInstance.onStop();
    }
  }

  public void pause() {
    releaseQuickExitView();

    if(null!=pluginInstance){
      pluginInstance.onPause();
    }


  }


  public boolean isWebProcess() {
    // Compares the current process name with the package name plus ":xlife_web", for example
    // com.example.app:xlife_web.
    String processName = context.getPackageName() + ":xlife_web";

    if (processName.equals(ProcessUtil.getCurrentProcessName(context))) {

      return true;

    }
    return false;
  }



}
