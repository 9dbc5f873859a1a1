/*
 * Launch screen. It goes full screen, records the display size on the application object, and one
 * second after each resume checks for a stored user id. With an id it hands off to the main screen
 * through LoginUtil. Without one it registers a new account through the open API, and the shared
 * callback stores the returned id as the user id, the "phone" preference, a local User row and the
 * push alias before it opens the next screen. A network error, a cancellation or a reply that
 * fails parsing or the REGISTER check shows a toast and closes the activity two seconds later.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.ReturnResultUtils;
import com.telvevel.xiaoying.OpenApiResult.items.CommonItem;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.BaiduLBSUtils;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Utils.XiaoyingJPushUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private PreferencesUtils preferencesUtils;
    private boolean isLoaded = false;

    @Override
    protected void initTag() {
        tag = TAG;
    }

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        //fill in screen width and screen height
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The pixel size of the default display is kept on the application object, so later
        // screens can read it without querying WindowManager again.
        app.setScreenWidth(outMetrics.widthPixels);
        app.setScreenHeight(outMetrics.heightPixels);
        preferencesUtils = new PreferencesUtils(this);
    }

    /**
     * Runs from the delayed task in onResume. A null or empty id from getUserId_2 means there is
     * no account yet, so a new one is registered; otherwise LoginUtil opens the main screen.
     */
    private void splashComplete() {
        String userId = app.getUserId_2();
        if(TextUtils.isEmpty(userId)){
            registerOpenApi();
        }else {
            LoginUtil.enterMainActivity(this);
        }
    }

    /**
     * Registers through LoginUtil with a made-up phone number of 11 random decimal digits, e.g.
     * "04839201756", and a leading zero is possible. Only a reply whose "return" field is 0 stores
     * the UserID and that number and moves on; any other value leaves the screen as it is, and
     * unparsable JSON is only printed.
     */
    public void register(){
        LoginUtil mLoginUtil = LoginUtil.getInstance();
        String phone = "";
        Random random = new Random();
        for(int i = 0;i<11;i++){
            phone += String.valueOf(random.nextInt(10));
        }
        final String finalPhone = phone;
        mLoginUtil.register(phone, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("return") == 0){
                        String userID = jsonObject.getString("UserID");
                        app.setUserId(userID);
                        preferencesUtils.setString("phone", finalPhone);
                        gotoNextActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Besides the toast, the complete button is enabled again, though showFailMessage
                // still closes the activity two seconds later.
                showFailMessage();
                findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                showFailMessage();
                findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Toasts a network error and finishes the activity 2000 ms later through a Handler on the
     * calling thread's looper; every failure path in this class ends here.
     */
    private void showFailMessage() {
        Toast.makeText(this, "网络错误, 请稍后再试", Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Sends a REGISTER command tagged with app source "Yyb". The reply goes to whatever the
     * callback field holds at call time, so setCallback must run before this to take effect.
     */
    public void registerOpenApi() {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", OpenApiUtils.Command.REGISTER.toString());
        params.put("appSource", "Yyb");

        new OpenApiUtils().callOpenApi(params, callback);
    }

    /**
     * Handles the open-API registration reply. Only a return value of 0 is processed. Element 0 is
     * parsed as a Result and must carry a non-empty value and the REGISTER command; otherwise the
     * thrown Exception sends it to the catch, which shows the failure toast.
     */
    private CommonCallback<String> callback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            try {
                ReturnResultUtils rru = new ReturnResultUtils(result);
                if (rru.getReturnValue() == 0) {
                    String json = rru.getElement(0);
                    // A TypeToken subclass keeps the generic type Result<List<CommonItem>> at run
                    // time, which a plain class literal would lose to erasure.
                    Type type = new TypeToken<Result<List<CommonItem>>>() {
                    }.getType();
                    Result<List<CommonItem>> ret = app.getGson().fromJson(json, type);
                    if (TextUtils.isEmpty(ret.getValue())
                            || !ret.getCmd().equals(OpenApiUtils.Command.REGISTER.toString())) {
                        throw new Exception();
                    }
                    app.setUserId(ret.getValue());
                    // The profile screens find the user's row by the pref "phone", as after the
                    // other sign-ups; here the new id stands in for the phone.
                    preferencesUtils.setString("phone", ret.getValue());
                    // The User row is keyed by a phone holding the new id, the same value stored
                    // under the "phone" preference, so LevelUtilsImp's lookup by that preference
                    // finds this row.
                    User user = new User();
                    user.setPhone(ret.getValue());
                    x.getDb(AppApplication.getDaoConfig()).saveOrUpdate(user);
                    XiaoyingJPushUtils.setAlias(SplashActivity.this, ret.getValue());
                    gotoNextActivity();
                }
            } catch (Exception e) {
                // Also catches parse failures, including a null Result from Gson on empty JSON,
                // which makes getValue throw.
                e.printStackTrace();
                showFailMessage();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            showFailMessage();
            findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            showFailMessage();
            findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
        }

        @Override
        public void onFinished() {

        }
    };

    public Callback.CommonCallback<String> getCallback() {
        return callback;
    }

    public void setCallback(Callback.CommonCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        //try to get user's location
        BaiduLBSUtils.getLoctionWithIPAddress(this);

        // Posted again on every resume, so the login check runs one second after each return to
        // this screen, not only the first time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashComplete();
            }
        }, 1000);
    }

    private void gotoNextActivity() {
        Intent intent;
        // the Xiaomi channel goes through the Mi login screen first
        if ("Yyb".equals("Xiaomi")) {
            intent = new Intent(this, MiLoginActivity.class);
        } else {
            intent = new Intent(this, MainPageActivity.class);
        }

        // The next screen is started and this one finished, so Back does not lead back to the
        // splash.
        startActivity(intent);
        finish();
    }


}
