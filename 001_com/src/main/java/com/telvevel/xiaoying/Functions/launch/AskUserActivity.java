/*
 * Runs a chat-style sign-up: each answer (nickname, sex, birthday, phone, SMS code) is echoed into
 * a message list and written into the User passed in by the previous screen. mCurrentStep records
 * which answer the shared complete button submits, while the sex, date, confirm and resend buttons
 * call stepComplete with a fixed step. After the code matches, the phone is checked on the server,
 * registered if new, and the profile is uploaded. Only after the upload succeeds is the user saved
 * to the local database and FaceScanningActivity opened. Every reply is handled on the UI thread
 * through the LoginUtil callbacks.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.face_scanning.FaceScanningActivity;
import com.telvevel.xiaoying.Models.StringMessage;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DateUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.NetworkUtils;
import com.telvevel.xiaoying.Utils.PhoneCheckUtil;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Views.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.x;

public class AskUserActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = AskUserActivity.class.getSimpleName();

    private ListView mLvMsg;
    private EditText mEtValue;
    private MsgAdapter mAdapter;
    private List<StringMessage> mData;
    /**
     * Step that the complete button submits. It starts at 1 (nickname) and moves 1 → 2 → 3 → 4 → 6
     * → 7; steps 2, 3, 5 and 6 are also reached from their own buttons.
     */
    private int mCurrentStep = 1;

    private User mUser;
    private LoginUtil mLoginUtil;
    private PreferencesUtils mPreferencesUtils;
    private CustomDialogFragment mProgressDialog;

    private DatePicker dpDatePicker;
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Phone number used for the auth, check and register requests; stepComplete(6) sets it before
     * the first getAuth call.
     */
    private String mPhone;

    /**
     * One Timer runs every countdown; each setTimer call schedules a new task on it and replaces
     * the task field.
     */
    Timer timer =new Timer();
    TimerTask task;
    private Button mBtResend;
    /**
     * Seconds left before resend is enabled again; setTimer sets it to 60 each time it starts a
     * countdown.
     */
    private int time=120;
    /**
     * Code from the last successful getAuth reply. While it is still empty, no non-empty input can
     * match it at step 7.
     */
    private String mCodeByServer = "";
    /**
     * Server id of the account, from the check or register reply; updateUserInfo sends it with the
     * profile.
     */
    private String mUserId;

    @Override
    protected void initView() {
        // Seeds the conversation with the first question, so the first complete press (step 1)
        // stores the nickname.
        setContentView(R.layout.activity_ask_user);
        mLvMsg = (ListView) findViewById(R.id.activity_ask_user_lv_msg);
        mEtValue = (EditText) findViewById(R.id.activity_ask_user_et_value);
        findViewById(R.id.activity_ask_user_bt_complete).setOnClickListener(this);

        mData = new ArrayList<>();
        mData.add(new StringMessage(0,"你叫什么名字"));
        mAdapter = new MsgAdapter(this, mData);
        mLvMsg.setAdapter(mAdapter);

        // The launching intent must carry a User under "user": setRole reads it at once and every
        // later step writes into it.
        mUser = (User) getIntent().getSerializableExtra("user");
        mLoginUtil = LoginUtil.getInstance();
        mPreferencesUtils = new PreferencesUtils(this);
        loadResources();
        setRole(mUser.getRole());
    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_ask_user_bt_man:
                mUser.setSex("男");
                stepComplete(2);
                break;
            case R.id.activity_ask_user_bt_woman:
                mUser.setSex("女");
                stepComplete(2);
                break;
            case R.id.activity_ask_user_bt_date:
                mYear =dpDatePicker.getYear();
                // DatePicker months are 0-based, so a June pick (5) is stored as 6.
                mMonth =dpDatePicker.getMonth()+1;
                mDay =dpDatePicker.getDayOfMonth();

                mUser.setBirthDay(DateUtils.generateBirthday(mYear, mMonth, mDay));

                stepComplete(3);
                break;
            case R.id.activity_ask_user_bt_wrong:
                stepComplete(5);
                break;
            case R.id.activity_ask_user_bt_right:
                // Confirming the phone starts an auth request, so it is refused while offline and
                // the user stays on the confirm panel.
                if(!NetworkUtils.isOpenNetwork(this)){
                    Toast.makeText(this, "网络无连接, 请检查网络", Toast.LENGTH_LONG).show();
                    return;
                }
                stepComplete(6);
                break;
            case R.id.activity_ask_user_bt_resend:
                if(!NetworkUtils.isOpenNetwork(this)){
                    Toast.makeText(this, "网络无连接, 请检查网络", Toast.LENGTH_LONG).show();
                    return;
                }
                // Resend stays disabled until the fresh 60-second countdown finishes and enables
                // it again.
                mBtResend.setEnabled(false);
                getAuth();
                setTimer();
                break;
            case R.id.activity_ask_user_bt_complete:
                // Empty input is ignored, so the step does not advance and the list gains no blank
                // bubble.
                if(TextUtils.isEmpty(mEtValue.getText().toString())){
                    return;
                }
                stepComplete(mCurrentStep);
                break;
        }
    }

    /**
     * Role ids other than 1, 2 and 3 leave the image from the layout unchanged.
     */
    private void setRole(int id) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_select_role);
        switch (id){
            case 1:
                imageView.setImageResource(R.drawable.ic_role1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_role2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_role3);
                break;
        }
    }

    /**
     * Handles one answer: it echoes the answer, asks the next question, swaps the visible input
     * panel and moves mCurrentStep on.
     */
    private void stepComplete(int step) {
        InputMethodManager mInputMethodManager;
        switch (step){
            case 1:
                // The text is read before it is cleared below, because it is needed for both the
                // bubble and the nickname.
                mData.add(new StringMessage(1,mEtValue.getText().toString()));
                mData.add(new StringMessage(0,"你是男生还是女生"));
                mAdapter.notifyDataSetChanged();

                mUser.setNickName(mEtValue.getText().toString());
                mEtValue.setText("");

                mCurrentStep ++;

                findViewById(R.id.activity_ask_user_ll_input).setVisibility(View.GONE);
                findViewById(R.id.activity_ask_user_ll_sex).setVisibility(View.VISIBLE);

                findViewById(R.id.activity_ask_user_bt_man).setOnClickListener(this);
                findViewById(R.id.activity_ask_user_bt_woman).setOnClickListener(this);
                mInputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
                break;
            case 2:
                mCurrentStep ++;

                findViewById(R.id.activity_ask_user_ll_sex).setVisibility(View.GONE);
                initDatePicker();

                mData.add(new StringMessage(1,mUser.getSex()));
                mData.add(new StringMessage(0,"你的生日?"));
                mAdapter.notifyDataSetChanged();
                mLvMsg.smoothScrollToPosition(mData.size() -1);
                break;
            case 3:
                mCurrentStep ++;
                findViewById(R.id.activity_ask_user_ll_date).setVisibility(View.GONE);
                findViewById(R.id.activity_ask_user_ll_input).setVisibility(View.VISIBLE);
                // The stored birthday is split by position, so it must be at least 8 characters as
                // year, month and day; for example, 19950615 shows as 1995-06-15.
                mData.add(new StringMessage(1,mUser.getBirthDay().substring(0,4)
                        +"-"+mUser.getBirthDay().substring(4,6)+"-"
                        +mUser.getBirthDay().substring(6,8)));
                mData.add(new StringMessage(0,"输入你的手机号,正确填写哦"));
                mData.add(new StringMessage(0,"会下发验证码给你的手机"));
                mAdapter.notifyDataSetChanged();
                mLvMsg.smoothScrollToPosition(mData.size() -1);
                break;
            case 4:
                // An invalid number does nothing and shows no message. The input stays visible and
                // keeps the text so it can be edited.
                if(PhoneCheckUtil.isPhoneNum(mEtValue.getText().toString())){
                    // Set to 6 rather than 5, so that the increment in step 6 lands on 7, the
                    // code-entry step.
                    mCurrentStep = 6;
                    findViewById(R.id.activity_ask_user_ll_input).setVisibility(View.GONE);
                    findViewById(R.id.activity_ask_user_ll_confirm).setVisibility(View.VISIBLE);
                    findViewById(R.id.activity_ask_user_bt_wrong).setOnClickListener(this);
                    findViewById(R.id.activity_ask_user_bt_right).setOnClickListener(this);

                    mUser.setPhone(mEtValue.getText().toString());
                    // This bubble must stay the last item in the list, because step 5 removes it
                    // and step 6 reads the phone from it.
                    mData.add(new StringMessage(1,mEtValue.getText().toString()));
                    mAdapter.notifyDataSetChanged();
                    mInputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                    mLvMsg.smoothScrollToPosition(mData.size() -1);
                }
                break;
            case 5:
                findViewById(R.id.activity_ask_user_ll_input).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_ask_user_ll_confirm).setVisibility(View.GONE);
                // Removes the echoed number so the next valid submit can add it again. The input
                // was never cleared, so it still holds the number for editing.
                mData.remove(mData.size()-1);
                mAdapter.notifyDataSetChanged();
                mLvMsg.smoothScrollToPosition(mData.size() -1);
                mCurrentStep = 4;
                break;
            case 6:
                mCurrentStep ++;
                findViewById(R.id.activity_ask_user_ll_confirm).setVisibility(View.GONE);
                findViewById(R.id.activity_ask_user_ll_input).setVisibility(View.VISIBLE);
                mBtResend = (Button) findViewById(R.id.activity_ask_user_bt_resend);
                mBtResend.setVisibility(View.VISIBLE);
                mBtResend.setOnClickListener(this);
                mBtResend.setEnabled(false);
                setTimer();
                // Takes the number confirmed at step 4 from the last bubble. This must happen
                // before getAuth, which sends mPhone.
                mPhone = mData.get(mData.size()-1).getMessage();
                getAuth();
                mData.add(new StringMessage(1,"确认"));
                mData.add(new StringMessage(0,"输入你收到的验证码"));
                mAdapter.notifyDataSetChanged();
                mLvMsg.smoothScrollToPosition(mData.size() -1);
                mEtValue.setText("");
                break;
            case 7:
                // The entered code must equal the code the server returned; before any auth reply
                // mCodeByServer is empty, so no non-empty input matches.
                if(!TextUtils.isEmpty(mEtValue.getText().toString())
                        && mCodeByServer.equals(mEtValue.getText().toString())){
                    mProgressDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS,"注册","注册中");
                    mProgressDialog.show(getSupportFragmentManager(),TAG);
                    // Disabled while the check/register/update chain runs. Each failure path
                    // enables it again, as does updateUserInfo's onFinished.
                    findViewById(R.id.activity_ask_user_bt_complete).setEnabled(false);
                    mLoginUtil.checkPhone(mPhone, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A return of -1 reports the failure and restores the screen here,
                                // and dealCheckPhone is still called with that status.
                                int status = jsonObject.getInt("return");
                                if(status==-1){
                                    showFailMessage();
                                    mProgressDialog.dismiss();
                                    findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                                }
                                dealCheckPhone(status, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            showFailMessage();
                            mProgressDialog.dismiss();
                            findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            showFailMessage();
                            mProgressDialog.dismiss();
                            findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }else {
                    Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

    private void initDatePicker(){
        findViewById(R.id.activity_ask_user_ll_date).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_ask_user_bt_date).setOnClickListener(this);
        dpDatePicker =(DatePicker) findViewById(R.id.activity_ask_user_dp_date);
        // Blocking descendant focus keeps the keyboard from opening on the picker's text fields,
        // so dates are picked only by scrolling.
        dpDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // Starts at 15 June 1995, since month index 5 is June. The listener keeps mYear, mMonth
        // and mDay in step while scrolling, using the same +1 month shift.
        dpDatePicker.init(1995, 5, 15, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear =year;
                mMonth =++monthOfYear;
                mDay =dayOfMonth;
            }
        });
        // Caps the picker at the current moment, so no future birthday can be chosen.
        dpDatePicker.setMaxDate(new Date().getTime());
    }

    /**
     * Each run of the task posts to the UI thread, because Timer threads cannot touch views. With
     * time = 60, the button shows 60s down to 1s, and on the 61st tick it is enabled, relabelled
     * and the task is cancelled.
     */
    private void setTimer() {
        task =  new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if(time<=0){
                            mBtResend.setEnabled(true);
                            mBtResend.setText("发送");
                            task.cancel();
                        }else {
                            mBtResend.setText(time + "s");
                        }
                        time--;
                    }});
            }
        };
        time = 60;
        // The first tick runs at once (delay 0), then one tick every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    /**
     * A status of 0 means no account exists for the phone, so one is registered. Any other status
     * is read as an existing account whose "UserId" is kept, and the profile is updated directly.
     */
    private void dealCheckPhone(int status, JSONObject jsonObject) {
        if(status==0){
            register();
        }else {
            try {
                mUserId = jsonObject.getString("UserId");
                AppApplication.getInstance().setUserId(mUserId);
                updateUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks the server to send a code to mPhone and keeps the code from the reply for the step 7
     * comparison. Errors, cancellation and non-zero statuses are ignored, so any earlier code
     * stays in mCodeByServer.
     */
    private void getAuth() {
        mLoginUtil.getAuth(mPhone, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("return")==0){
                        JSONObject jo = jsonObject.getJSONObject("data");
                        if(jo.getInt("code")==0){
                            // This is stored only when both the outer "return" and the inner data
                            // "code" are 0.
                            mCodeByServer = String.valueOf(jsonObject.getInt("auth"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Creates the account for mPhone. On success the id is taken from "UserID" and the flow
     * continues to updateUserInfo; every other outcome restores the complete button and closes the
     * progress dialog.
     */
    private void register(){
        mLoginUtil.register(mPhone, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("return")==0){
                        mUserId =jsonObject.getString("UserID");
                        AppApplication.getInstance().setUserId(mUserId);
                        updateUserInfo();
                    }else {
                        showFailMessage();
                        findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                        mProgressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFailMessage();
                    findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showFailMessage();
                findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                showFailMessage();
                findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Last network step: uploads the collected answers for mUserId. Only a return of 0 saves
     * locally and leaves the screen. The dialog and button are always restored in onFinished,
     * which runs after success or failure.
     */
    private void updateUserInfo(){
        mLoginUtil.updateUserInfo(mUser,mUserId, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("return");
                    // On a non-zero status nothing is shown, but onFinished still restores the
                    // screen so the user can retry.
                    if(status==0){
                        PreferencesUtils preferencesUtils = new PreferencesUtils(AskUserActivity.this);
                        // The phone is written to preferences before the database save and before
                        // the screen closes.
                        preferencesUtils.setString("phone",mUser.getPhone());
                        updateOrInsertUser();
                        enterNextStep();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showFailMessage();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                showFailMessage();
            }

            @Override
            public void onFinished() {
                findViewById(R.id.activity_ask_user_bt_complete).setEnabled(true);
                mProgressDialog.dismiss();
            }
        });
    }

    private void showFailMessage(){
        Toast.makeText(this,"注册失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Finishing here means back from face scanning does not return to the questionnaire.
     */
    private void enterNextStep(){
        Intent intent = new Intent(this,FaceScanningActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Database errors are only printed, so a failed local save still lets the flow continue to the
     * next screen.
     */
    private void updateOrInsertUser(){
        LogUtils.d(tag,"save user");
        LogUtils.d(tag,"save user3:"+ mUser.getPhone());
        try {
            DbManager db = x.getDb(AppApplication.getDaoConfig());
            // Users are matched by phone. An existing row gets only the listed profile columns
            // overwritten, and other stored fields are kept.
            if(db.selector(User.class).where("phone", "=", mUser.getPhone()).count()!=0) {
                // save the value of account to local db
                db.update(mUser, "birthday", "nickname", "sex", "city", "tag", "role", "level");
                LogUtils.d(tag,"save user1:"+ mUser.getPhone());
            }else {
                // No row has this phone, so the whole User is written.
                db.saveOrUpdate(mUser);
                LogUtils.d(tag,"save user2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background image is read from the app's files directory at run time, not from packaged
     * resources.
     */
    private void loadResources() {
        String bathPath = Constants.buildFilesPath();
        Drawable bgDrawable =
                Drawable.createFromPath(bathPath + "activity_bg.jpg");
        getWindow().setBackgroundDrawable(bgDrawable);
    }

}
