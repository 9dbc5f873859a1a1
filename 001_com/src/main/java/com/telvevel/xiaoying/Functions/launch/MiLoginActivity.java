/*
 * Entry screen that offers OAuth sign-in through the imported account library, or a button that
 * goes straight to the main page. It records the screen size on app during setup. The OAuth future
 * comes back at once from startGetAccessToken. It is awaited in an AsyncTask so the blocking
 * getResult stays off the UI thread. On a result, the access token, MAC key and algorithm are
 * written to preferences under the three key constants, and the main page opens.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;

/**
 * 登陆页
 */
public class MiLoginActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = MiLoginActivity.class.getSimpleName();

    private boolean isLoaded=false;
    private PreferencesUtils preferencesUtils;
    //mi login
    public static final String  ACCESS_TOCKEN="accessToken";
    public static final String  MAC_KEY="macKey";
    public static final String  MAC_ALOG="macAlogorithm";
    public static final Long appId = 0L;
    /**
     * Filled only in onPostExecute once a result arrives.
     */
    XiaomiOAuthResults results;//获取的到的accessToken,macKey等
    public static final String redirectUri = URLConstant.BASE_URL;
    public static final int[] scopes = new int[]{1};


    private Button btn;
    private Button btnUseMi;
    private AsyncTask waitResultTask;

    @Override
    protected void initTag() {
        tag=TAG;
    }

    @Override
    protected void initView() {

        //去除顶部状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //布局
        setContentView(R.layout.activity_milogin);

        //获取屏幕尺寸
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics  outMetrics =  new  DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The screen size is stored on app for other screens to use.
        app.setScreenWidth(outMetrics.widthPixels);
        app.setScreenHeight(outMetrics.heightPixels);

        //初始化PreferencesUtils
        preferencesUtils =new PreferencesUtils(this);

        btnUseMi = (Button)findViewById(R.id.bt_milogin);
        btn=(Button) findViewById(R.id.bt_login);
        btnUseMi.setOnClickListener(this);
        btn.setOnClickListener(this);
    }





    @Override
    public void onClick(View v) {

        switch (v.getId()){
            //小米登陆
            case R.id.bt_milogin:
            // Returns a future at once; the sign-in UI runs while waitAndShowFutureResult waits
            // for its outcome.
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                    .setAppId(appId)
                    .setRedirectUrl(redirectUri)
                    .setScope(scopes)
                    .startGetAccessToken(this);
            waitAndShowFutureResult(future);
                    break;
            case R.id.bt_login:
               // Opens the main page with no sign-in at all.
               gotoNextActivity();
                   break;

        }


    }





    /**
     * 在后台等待Future的结果，成功后保存令牌并进入主页
     */
    private <V> void waitAndShowFutureResult(final XiaomiOAuthFuture<V> future) {
        // Generic over V so any OAuth future can be awaited; the running task is kept in
        // waitResultTask.
        waitResultTask = new AsyncTask<Void, Void, V>() {
            // Holds the failure caught in the background so onPostExecute, on the UI thread, can
            // report it.
            Exception e;
            @Override
            protected void onPreExecute() {
                showResult("waiting for Future result...");
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    // Blocks until the user finishes or cancels the sign-in.
                    result = future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (XMAuthericationException e) {
                    this.e = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V result) {
                // Three outcomes: a result saves the tokens and leaves; a caught exception is
                // logged; otherwise an empty outcome is logged.
                if (result != null) {
                    if (result instanceof XiaomiOAuthResults) {
                        results = (XiaomiOAuthResults) result;
                    }
                    showResult("got result");
                    preferencesUtils.setString(ACCESS_TOCKEN,results.getAccessToken());
                    preferencesUtils.setString(MAC_KEY,results.getMacKey());
                    preferencesUtils.setString(MAC_ALOG,results.getMacAlgorithm());
                    gotoNextActivity();
                } else if (e != null) {
                    showResult(e.toString());
                } else {
                    showResult("done and ... get no result :(");
                }

            }
        }.execute();
    }

    /**
     * Only writes to the log; nothing appears on screen.
     */
    private void showResult(String resultString) {
        LogUtils.d(tag,"MiLogin:"+resultString);

    }

    /**
     * Finishing this screen means Back from the main page does not return here.
     */
    private void gotoNextActivity(){
        startActivity(new Intent(this, MainPageActivity.class));
        finish();
    }

}
