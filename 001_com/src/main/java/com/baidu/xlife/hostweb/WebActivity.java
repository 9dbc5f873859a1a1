/*
 * Hosts one plugin page. onCreate reads the parameter bundle, restores runtime config and identity
 * and account state, registers a finish broadcast, and tells the engine through webViewBridge
 * whether the engine launched it. If the engine did launch it, only a progress dialog is shown.
 * Otherwise showEngineView builds an XlifeViewProxy and sets its view as content. Back presses,
 * results and lifecycle callbacks go to that controller whenever it exists. onNewIntent either
 * reloads a URL in place or rebuilds the page. initRuntimeConfig must run before showEngineView,
 * which reads the restored status-bar settings.
 */
package com.baidu.xlife.hostweb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.account.WebAccountManager;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.hostweb.bussiness.WebViewBridge;
import com.baidu.xlife.hostweb.bussiness.XlifeViewProxy;
import com.baidu.xlife.hostweb.component.WebActivityDialogManager;
import com.baidu.xlife.hostweb.component.XlifeHtmlQuickExitView;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;
import com.statusbar.tint.StatusBarTintManager;

public class WebActivity extends Activity {

    /**
     * This is the key of the bundle .
     * The bundle relevant to url params and custom statistic params
     */

    public static final String BUNDLE_KEY = "bundle";


    /**
     * Read from PAGE_SRC_KEY. Only SHOW_PUSH changes behaviour, letting onNewIntent reuse the live
     * page.
     */
    public enum PageSrcEnum{
        SHOW_XLIFE,
        SHOW_PUSH,
        SHOW_SINGLE_CATEGERY;
    }

    /**
     * the progressBar
     */
    private WebActivityDialogManager progressDialogManager;
    private Context activityContext;

    private ILogger logger = LoggerFactory.getLogger("hostweb", "WebActivity");

    private static final ILogger engineLogger = LoggerFactory.getLogger("xlife.engine", "WebActivity");

    /**
     * Package-private so that QuickExitListener can reach it. It is null until showEngineView runs
     * and again after onDestroy, so every forwarder checks it first.
     */
    XlifeViewProxy pageController;

    XlifeHtmlQuickExitView.ExitListener quickExitListener = new QuickExitListener(this);

    public static final String ACTION_GET_PLUGIN_VIEW = "getPluginView";

    public final static String PROCESS_NAME = ":xlife_web";

    /** engine调用webactivity初始化 */
    public static final String KEY_RESULT_RECEIVER = "key_result_receiver";
    /**
     * Taken from the launch bundle under KEY_RESULT_RECEIVER. When it is absent, engine start
     * notifications are skipped.
     */
    private WebViewBridge webViewBridge = null;

    /** 后门，对外提供这个接口退出Webview页面 */
    public static final String ACTION_FINISH_ACTIVITY = "com.xlife.action.finish";
    /**
     * Registered in onCreate for ACTION_FINISH_ACTIVITY. Any such broadcast finishes this
     * activity.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);

    /**  XXX 这三个常量写在这里不合适 */
    public static final String LOAD_PATH_KEY = "path";
    public static final String DEBUG_KEY = "debug";
    public static final String RUNTIME_CONFIG_KEY = "runtime_config";

    public static final String PAGE_SRC_KEY = "page_src";
    public static final String PLUGINEM_NAME_KEY = "plugine_name";
    public static final String CALLBACK_RECEIVER_KEY = "callback_receiver";
    public static final String LOAD_PLUGIN_VIEW = "load_plugin_view";
    public static final String NEED_PLUGIN_CHECK_KEY = "need_plugin_check";

    /** 需要退出进程的key bundle参数增加处理，告知退出框架和自己的进程 */
    public static final String NEED_EXIT_PROCESS_KEY = "need_exit_process";

    /** 主动询问隐藏提示文案 */
    public static final int ACTION_TOAST_FROM_JS_INT = 2010;

    /** 忽略URL */
    public static final String HOPE_INGNORE_URL_WHEN_BACK_KEY = "hope_ingnore_url_when_back";

    /**
     * True when the local module config lists an account module. It decides whether the cookie
     * refresh command is sent at startup.
     */
    private boolean accountEnabled;

    private void initProgressDialog() {
        this.progressDialogManager = WebActivityDialogManager.getProgressDialogManager(this.activityContext);
    }

    /**
     * Each call builds a fresh controller from the bundle and replaces the field, which is how
     * onNewIntent rebuilds the page. If the controller yields no view, the activity finishes
     * instead.
     */
    private synchronized void showEngineView(Bundle bundle) {
        pageController = new XlifeViewProxy(bundle, activityContext, quickExitListener);
        pageController.attachView();
        View view = this.pageController.getCurrentView();
        if (view == null) {
            logger.e("view is null!!!");
            this.finish();
        } else {
            // When tint is requested, the status bar is made translucent and the view is wrapped
            // in a layout with fitsSystemWindows set. The content is then padded below the status
            // bar rather than drawn under it.
            if (isStatusBarTintRequested()) {
            	applyStatusBarTint();
                LinearLayout linearLayout = new LinearLayout(this.activityContext);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setFitsSystemWindows(true);
                linearLayout.addView(view);
                this.setContentView(linearLayout);
            } else {
                this.setContentView(view);
            }
        }
    }

    /**
     * Sends code 0 with key_engine_start_activity. It is called with the launch flag on create and
     * on new intents, and with false on destroy.
     */
    private void sendEngineStartState(boolean state) {
        if (webViewBridge != null) {
        	Bundle bundle = new Bundle();
        	bundle.putBoolean("key_engine_start_activity", state);
            webViewBridge.send(0, bundle);
        }
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH_ACTIVITY);
        registerReceiver(finishReceiver, intentFilter);
    }

    /**
     * blow code must be invoked before showEngineView
     */
    private void initRuntimeConfig(Bundle bundle) {
        // 1.runtime_config
        // 2.account
        // 3.cuid
        // restore runtime config to config manager
        Bundle runtimeBundle = bundle.getBundle(RUNTIME_CONFIG_KEY);
        // Restored first so that later reads, such as the status_bar bundle in
        // isStatusBarTintRequested, see the values the launcher passed.
        if (runtimeBundle != null) {
            RuntimeConfigManager.getInstance().restoreStore(runtimeBundle);
        }

        // init cuid & account & DebugManager
        if (com.baidu.xlife.common.IdentityManager.getInstance().getContext() == null) {
            IdentityManager.getInstance().init(this.getApplicationContext());
            WebAccountManager.getInstance().init(activityContext.getApplicationContext());
            Bundle d = bundle.getBundle(DEBUG_KEY);
            if (d != null) {
                DebugManager.init(activityContext.getApplicationContext(), d);
            }
        }
        // 判断accountEnabled是开关是开还是关
        UpgradeManager.getInstance().initLocalConfig(this, false);
        this.accountEnabled = UpgradeManager.getInstance().getModuleConfig().hasModule("account");

        if (accountEnabled) {
            // 创建bduss,这里调用engine预加载
            Bundle ebBundle = new Bundle();
            // When the account module is present, the onCreateRefreshBDUSSCookieSync action is
            // sent to accountManagerProxy through the engine.
            ebBundle.putString("action", "onCreateRefreshBDUSSCookieSync");
            // 到时候这个action需要抽象
            UriCommand uriCommand = UriCommand.create("accountManagerProxy", ebBundle, null);
            EngineManager.getInstance().execute(uriCommand);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The OR and AND-NOT touch only the translucent-status bit and keep every other window
        // flag. Example: flags F become F | bit when on, and F & ~bit when off.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 判断是否应该对状态栏进行着色 如果版本不低于Build.VERSION_CODES.KITKAT,
     * 并且自定义的状态栏颜色或者透明度至少设置了一项的条件下，着色
     */
    private boolean isStatusBarTintRequested() {
    	// Requires API 19, a status_bar bundle with open true, and at least one of
    	// statusBarTintResourceID or statusBarAlpha different from -1, the not-set marker.
    	// Example: open true with alpha 0.5 and no resource gives true. Open true with neither set
    	// gives false.
    	boolean isRequested = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	Bundle statusBarBundle = RuntimeConfigManager.getInstance()
                    .getStore().get("status_bar");
            if(null != statusBarBundle && statusBarBundle.getBoolean("open", false)){
            	int statusBarTintResourceID = statusBarBundle.getInt("statusBarTintResourceID",-1);
            	float statusBarAlpha = statusBarBundle.getFloat("statusBarAlpha",-1);
            	if (statusBarTintResourceID != -1 || statusBarAlpha != -1) {
                    isRequested = true;
                } else {
                	logger.i("StatusBarTintResource:" + statusBarTintResourceID + "  StatusBarAlpha:" + statusBarAlpha + "   not set resource or alpha");
                }
            }else{
            	logger.i("status_barbundle is null or open is false");
            }
        }else{
        	logger.i("version is smaller to KITKAT");
        }
        return isRequested;
    }

    /**
     * 获取从runtime config中传递过来的颜色ID，并且进行着色。
     */
    private void applyStatusBarTint() {
    	try{
    		Bundle statusBarBundle = RuntimeConfigManager.getInstance()
                    .getStore().get("status_bar");
    		int statusBarTintResourceID = statusBarBundle.getInt("statusBarTintResourceID",-1);
    		float statusBarAlpha = statusBarBundle.getFloat("statusBarAlpha",-1);
            setTranslucentStatusBar(true);
            StatusBarTintManager tintManager = new StatusBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            logger.i("set status bar alpha:" + statusBarAlpha);
            // Alpha outside 0 to 1 is skipped: 1.5 is logged but not applied. The resource is
            // applied only when it is not -1. Any exception, such as a missing bundle, is logged
            // and leaves the page untinted.
            if(statusBarAlpha <= 1 && statusBarAlpha >= 0)
            	tintManager.setStatusBarAlpha(statusBarAlpha);
            logger.i("set status bar tint resource:" + statusBarTintResourceID);
            if(statusBarTintResourceID != -1)
            	tintManager.setStatusBarTintResource(statusBarTintResourceID);
    	}catch(Exception e){
    		logger.e(e.getMessage(), e);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before a controller exists are dropped.
        if (this.pageController != null) {
            this.pageController.forwardResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.pageController == null) {
            super.onBackPressed();
        } else {
            // The controller decides first. Only an unconsumed press reaches the default handling,
            // which finishes the activity.
            boolean consumed = this.pageController.handleBack();
            if (consumed == false) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engineLogger.i("------------onCreate-------------");
        // This must come before any content is set, which happens later in showEngineView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activityContext = this;
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra(BUNDLE_KEY);
        // Without the bundle there is nothing to show. The activity finishes before any config,
        // dialog or receiver is set up.
        if (params == null) {
            finish();
            engineLogger.w("Bundle is Null!!!!");
            return;
        }
        webViewBridge = params.getParcelable(KEY_RESULT_RECEIVER);


        initRuntimeConfig(params);

        initProgressDialog();

        registerFinishReceiver();

        // xlife_web进程启动，通知engine尽快配置预加载插件
        boolean engineStarted = params.getBoolean("engineStartWebActivity", false);
        sendEngineStartState(engineStarted);

        if (engineStarted) {
            if (this.progressDialogManager != null) {
                this.progressDialogManager.showProgressDialog();
            }
        } else {
             showEngineView(params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the engine the activity is gone, whatever flag it was launched with.
        sendEngineStartState(false);

        // When onCreate returned early, progressDialogManager is still null. This block is then
        // skipped, including unregistering the receiver that was never registered.
        if (this.progressDialogManager != null) {
            unregisterReceiver(finishReceiver);

            this.progressDialogManager.destory();
            this.progressDialogManager = null;
        }

        // Releases the controller with no exit parameters. The quick-exit path passes its own
        // parameters instead.
        if (pageController != null) {
            pageController.finish(null);
            pageController = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new parameters.
        setIntent(intent);
        Bundle newParams = getIntent().getBundleExtra(BUNDLE_KEY);
        if (newParams == null) {
            engineLogger.w("Bundle is Null!!!!");
            return;
        }

        boolean engineStarted = newParams.getBoolean("engineStartWebActivity", false);
        sendEngineStartState(engineStarted);

        // With the engine-started flag set, only the engine is notified and the current page
        // stays.
        if (!engineStarted) {
            PageSrcEnum pageSrcEnum = (PageSrcEnum) newParams.getSerializable(PAGE_SRC_KEY);
            String url = newParams.getString(LOAD_PATH_KEY);
            // XXX change url only for keep activity
            if (pageSrcEnum == PageSrcEnum.SHOW_PUSH && this.pageController != null && url != null) {
                boolean result = pageController.loadUrl2(url);
                if (!result) {
                    showEngineView(newParams);
                }
            }else{
            	showEngineView(newParams);
            }
        }
    }

    @Override
    protected void onPause() {
        // Pause, stop, restart, start, state saving and restoring reach the controller before the
        // framework call. Each is skipped while no controller exists.
        if (this.pageController != null) {
            this.pageController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        if (this.pageController != null) {
            this.pageController.restart();
        }
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.pageController != null) {
            pageController.restoreState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.pageController != null) {
            pageController.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        if (this.pageController != null) {
            this.pageController.start();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (this.pageController != null) {
            this.pageController.stop();
        }
        super.onStop();
    }
}
