/*
 * Runs login by phone number and text-message code. Tapping the code button checks the number,
 * starts a one-second countdown on the shared Timer and asks LoginUtil.getAuth for a code, which
 * is kept in mCodeByServer. Tapping the login button compares the typed code with that stored
 * value. It then chains LoginUtil.checkPhone, dealCheckPhone and login, and on success saves the
 * phone, opens the main page and sends a "login_complete" broadcast. The progress dialog and the
 * disabled login button are shared by every step of that chain. Each failing step has to dismiss
 * the dialog and re-enable the button.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.NetworkUtils;
import com.telvevel.xiaoying.Utils.PhoneCheckUtil;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Views.CustomDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Fills in the initView and initTag hooks of BaseActivity and handles its own two buttons.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mEtPhone, mEtCode;
    private Button mBtResend;
    private TextView mTvTime;
    private LoginUtil mLoginUtil;
    private PreferencesUtils preferencesUtils;
    /**
     * Created anew for each login attempt in onClick and dismissed on every failure path or in
     * login's onFinished.
     */
    private CustomDialogFragment mProgressDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        enableNavigation(true);
        setTitle("登录");
        mEtPhone = (EditText) findViewById(R.id.activity_login_et_phone);
        mEtCode = (EditText) findViewById(R.id.activity_login_et_code);
        mTvTime = (TextView) findViewById(R.id.activity_login_et_time);
        findViewById(R.id.activity_login_bt_launch).setOnClickListener(this);
        mBtResend = (Button) findViewById(R.id.activity_login_bt_code);
        mBtResend.setOnClickListener(this);
        // LoginUtil is a single eager instance, so every request here goes through the same
        // object.
        mLoginUtil = LoginUtil.getInstance();
        preferencesUtils = new PreferencesUtils(this);
        // Must follow setContentView, because it looks up the logo view by id.
        loadResources();
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_bt_code: {
                // An invalid number makes the tap do nothing; no message is shown.
                if (PhoneCheckUtil.isPhoneNum(mEtPhone.getText().toString())) {
                    if (NetworkUtils.isOpenNetwork(this)) {
                        // The countdown starts before the request is sent, so the resend button
                        // stays hidden until it reaches zero whatever the request outcome.
                        setTimer();
                        mTvTime.setVisibility(View.VISIBLE);
                        mBtResend.setVisibility(View.GONE);
                        mLoginUtil.getAuth(mEtPhone.getText().toString(), new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A code is stored only when the top-level "return" is 0 and
                                    // the nested data's "code" is 0; otherwise mCodeByServer keeps
                                    // its earlier value.
                                    if (jsonObject.getInt("return") == 0) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                        if (jsonObject1.getInt("code") == 0) {
                                            mCodeByServer = String.valueOf(jsonObject.getInt("auth"));
                                            LogUtils.d(tag, "auth received");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Request errors are ignored; the user can only retry once the
                            // countdown brings the resend button back.
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                            }
                        });

                    } else {
                        Toast.makeText(this, "网络无连接, 请检查网络", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.activity_login_bt_launch: {
                // Needs both a valid number and a non-empty code; otherwise the tap does nothing.
                if (PhoneCheckUtil.isPhoneNum(mEtPhone.getText().toString()) && !TextUtils.isEmpty(mEtCode.getText().toString())) {
                    if (NetworkUtils.isOpenNetwork(this)) {
                        // The code is checked locally. While mCodeByServer is still "", no entry
                        // can match, because an empty entry was already rejected above.
                        if (!mCodeByServer.equals(mEtCode.getText().toString())) {
                            Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The number is captured here, so login's success later saves the number
                        // that was checked even if the field has been edited since.
                        mPhone = mEtPhone.getText().toString();
                        mProgressDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "登录", "登录中");
                        mProgressDialog.show(getSupportFragmentManager(), TAG);
                        // Disabling the button blocks a second concurrent check until a failure
                        // path or login's onFinished re-enables it.
                        findViewById(R.id.activity_login_bt_launch).setEnabled(false);
                        mLoginUtil.checkPhone(mPhone, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int status = jsonObject.getInt("return");
                                    // A "return" of -1 means the check failed, so the dialog and
                                    // button are reset here.
                                    if (status == -1) {
                                        showFailMessage();
                                        mProgressDialog.dismiss();
                                        findViewById(R.id.activity_login_bt_launch).setEnabled(true);
                                    }
                                    // A status of 0 means the number is not registered; any other
                                    // value is treated as an existing user.
                                    dealCheckPhone(status, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                showFailMessage();
                                mProgressDialog.dismiss();
                                findViewById(R.id.activity_login_bt_launch).setEnabled(true);
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                                showFailMessage();
                                mProgressDialog.dismiss();
                                findViewById(R.id.activity_login_bt_launch).setEnabled(true);
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    } else {
                        Toast.makeText(this, "网络无连接, 请检查网络", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }

    }

    /**
     * Ends the attempt for an unregistered number, or else takes UserId from the reply and goes on
     * to the login request.
     */
    private void dealCheckPhone(int status, JSONObject jsonObject) {
        if (status == 0) {//不存在
            Toast.makeText(this, "该用户未注册", Toast.LENGTH_LONG).show();
            mProgressDialog.dismiss();
            findViewById(R.id.activity_login_bt_launch).setEnabled(true);
        } else {//存在
            try {
                // The id is stored on the application object before login, so the main page can
                // read it once opened.
                String userId = jsonObject.getString("UserId");
                AppApplication.getInstance().setUserId(userId);
                login(userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the login request for the given id and finishes the flow.
     */
    private void login(String userId) {
        mLoginUtil.login(userId, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "return" of 0 saves the phone and leaves. Any other value leaves the
                    // user here with the UI reset by onFinished.
                    if (jsonObject.getInt("return") == 0) {
                        preferencesUtils.setString("phone", mPhone);
                        // enterMainActivity also finishes this activity, and the broadcast is sent
                        // just after.
                        LoginUtil.enterMainActivity(LoginActivity.this);
                        sendBroadcast(new Intent("login_complete"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so the button and dialog are
            // reset here in one place.
            @Override
            public void onFinished() {
                findViewById(R.id.activity_login_bt_launch).setEnabled(true);
                mProgressDialog.dismiss();
            }
        });
    }


    /**
     * Starts empty and is set only by a successful code reply.
     */
    private String mCodeByServer = "";
    private String mPhone;
    /**
     * The 120 is replaced by 60 in setTimer before any tick reads it.
     */
    private int time = 120;
    /**
     * One Timer serves every countdown; task holds the most recently scheduled one.
     */
    Timer timer = new Timer();
    TimerTask task;

    //设置计数器
    private void setTimer() {

        // TimerTask runs on the Timer's background thread, so the view changes are posted to the
        // UI thread.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: time starts at 60. The first tick shows "60s" at once,
                        // and each later tick shows one less. The 61st tick, 60 seconds in, sees
                        // 0, brings the resend button back and cancels the task.
                        if (time <= 0) {
                            mTvTime.setVisibility(View.GONE);
                            mBtResend.setVisibility(View.VISIBLE);
                            mBtResend.setText("获取验证码");
                            task.cancel();
                        } else {
                            mTvTime.setText(time + "s");
                        }
                        // The decrement runs in both branches, so after cancelling, time sits at
                        // -1 until setTimer resets it.
                        time--;
                    }
                });
            }
        };
        // Set before scheduling, so the immediate first tick reads 60.
        time = 60;
        // No initial delay, then one tick every 1000 ms.
        timer.schedule(task, 0, 1000);

    }


    //登录失败处理
    private void showFailMessage() {
        Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
    }

    private void loadResources(){
        // File names are appended directly to this path, so it has to end with a separator.
        String path = Constants.buildFilesPath();
        Drawable logoDrawale=Drawable.createFromPath(path+"activity_index_logo.png");
        ImageView ivLogo= (ImageView) findViewById(R.id.activity_index_logo);
        ivLogo.setImageDrawable(logoDrawale);
        Drawable DrawaleBg=Drawable.createFromPath(path+"activity_bg.jpg");
        getWindow().setBackgroundDrawable(DrawaleBg);
    }

}
