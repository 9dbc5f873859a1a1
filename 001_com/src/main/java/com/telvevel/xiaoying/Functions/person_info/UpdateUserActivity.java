/*
 * Edits one field of the local user — nickname, birthday or sex — chosen by the "mode" intent
 * extra. initView loads the User row whose phone matches the saved preference, then inflates the
 * layout for that mode. Taps and date changes only change the in-memory User. When OK is pressed,
 * updateUserInfo checks the field, writes that column to the local database, and sends it through
 * OpenApiUtils with the shared callback, which closes the screen on return 0. updateUserToRemote
 * does the same checks and writes but sends a direct GET with its own callback. canUpdate, set by
 * setBirthday, gates both.
 */
package com.telvevel.xiaoying.Functions.person_info;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.NetworkUtils;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Utils.StringUtils;
import com.telvevel.xiaoying.Views.CustomDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 更新用户界面 可以供昵称 生日 性别使用
 */

public class UpdateUserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UpdateUserActivity.class.getSimpleName();
    /**
     * These mode values are matched in initView(int) and in both update methods. Any other value
     * makes initView(int) do nothing.
     */
    public static final int TO_NICKNAME=1;
    public static final int TO_BIRTHDAY =2;
    public static final int TO_SEX=3;
    private LinearLayout womanLl;
    private LinearLayout manLl;
    private ImageView manIv;
    private ImageView womanIv;
    private EditText nicknameEt;
    private EditText dateEt;
    private DatePicker dpDatePicker;
    private int mYear,mMonth,mDay;
    private DbManager db;
    private User user;
    private TextView titleTv;
    private int mode;
    private PreferencesUtils preferencesUtils;
    private String birthday;
    /**
     * False while the picked birthday is after now. Both update methods do nothing while it is
     * false.
     */
    private boolean canUpdate=true;
    /**
     * Holds the progress dialog from updateDialog so the shared callback can dismiss it. A later
     * call replaces it.
     */
    private CustomDialogFragment updateDialog;

    // 更新用户信息回调
    private Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int re=jsonObject.getInt("return");
                if (re==0){
                    Toast.makeText(UpdateUserActivity.this,"更新成功",Toast.LENGTH_LONG).show();
                    hideKeyboard();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(UpdateUserActivity.this,"更新失败",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // The null check plus the reset mean the dialog is dismissed at most once per request.
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        }
    };

    @Override
    protected void initView() {
        // A missing extra means 1, the nickname mode.
        mode = getIntent().getIntExtra("mode",1);
        preferencesUtils=new PreferencesUtils(this);
        db= x.getDb(AppApplication.getDaoConfig());

        try {
            // If the query throws, user stays null. Every update path and the sex toggle then skip
            // work, since each checks user first.
            user = db.selector(User.class).where("phone", "=", preferencesUtils.getString("phone")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Must come before the listeners are set: it calls setContentView, and the toolbar buttons
        // come from the chosen mode's layout.
        initView(mode);
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        findViewById(R.id.toolbar_ok).setOnClickListener(this);
    }

    @Override
    protected void initTag() {

    }

    private void initView(int mode){
        switch (mode){
            case TO_NICKNAME:
                initNickNameView();
                break;
            case TO_BIRTHDAY:
                initBirthdayView();
                break;
            case TO_SEX:
                initSexView();
                break;
            default:
                ;
        }
    }

    private void initNickNameView() {
        setContentView(R.layout.view_update_nickname);
        titleTv = (TextView)findViewById(R.id.toolbar_title);
        titleTv.setText(getString(R.string.nick_name));
        nicknameEt=(EditText)findViewById(R.id.update_user_nickname_et);
        findViewById(R.id.update_user_nickname_delete_et).setOnClickListener(this);

        if (user !=null)
            nicknameEt.setText(user.getNickName());
    }

    private void initBirthdayView() {
        setContentView(R.layout.view_update_birthday);
        titleTv = (TextView)findViewById(R.id.toolbar_title);
        titleTv.setText("生日");
        dateEt=(EditText)findViewById(R.id.update_user_date_et);
        dateEt.setHint(getString(R.string.hint_birthday_null));
        dpDatePicker =(DatePicker)findViewById(R.id.dp_date);
        // Blocking descendant focus stops the picker's inner fields from taking focus or typed
        // input, so the date can only change by scrolling.
        dpDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        if (user !=null && !TextUtils.isEmpty(user.getBirthDay())){
            birthday= user.getBirthDay();
            // The stored birthday is read as yyyyMMdd. For example, "19900315" shows "1990年03月15日"
            // and starts the picker at month index 2, because DatePicker months count from 0.
            String birthdayDisplay = birthday.substring(0,4)+"年"+birthday.substring(4,6)+"月"+birthday.substring(6,8)+"日";
            dateEt.setText(birthdayDisplay);
            dpDatePicker.init(getIntegerFromString(birthday.substring(0,4)),
                    getIntegerFromString(birthday.substring(4,6))-1,
                    getIntegerFromString(birthday.substring(6,8)),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mYear=year;
                            mMonth=monthOfYear+1;
                            mDay=dayOfMonth;
                            setBirthday();
                        }
                    });
        }else{
            // The month argument counts from 0, so with no saved birthday the picker starts at 1
            // February 1990.
            dpDatePicker.init(1990,1,1,
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mYear=year;
                            mMonth=monthOfYear+1;
                            mDay=dayOfMonth;
                            setBirthday();
                        }
                    });
        }
        // Today is the latest date the picker can reach. setBirthday still checks the chosen date
        // against the current time.
        dpDatePicker.setMaxDate((new Date()).getTime());
        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker area appears only after the date field is tapped.
                findViewById(R.id.ll_date_picker).setVisibility(View.VISIBLE);
            }
        });
    }

    private void initSexView() {
        setContentView(R.layout.view_update_sex);
        titleTv = (TextView)findViewById(R.id.toolbar_title);
        titleTv.setText("性别");
        manLl =(LinearLayout)findViewById(R.id.update_user_man_ll);
        womanLl =(LinearLayout)findViewById(R.id.update_user_woman_ll);
        manIv=(ImageView)findViewById(R.id.update_user_man_iv);
        womanIv=(ImageView)findViewById(R.id.update_user_woman_iv);
        setSexStatus();
        manLl.setOnClickListener(this);
        womanLl.setOnClickListener(this);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the substring is not a number.
     */
    private int getIntegerFromString(String str){
        int d = Integer.parseInt(str);
        return d;
    }

    private String getStringFromInt(int day){
        // Pads to two digits: 3 becomes "03" and 12 stays "12".
        String str = day<10?"0"+day:String.valueOf(day);
        return str;
    }

    /**
     * Reads the picker directly, not the listener arguments. For example, year 2001, month index 0
     * and day 5 shows "2001年01月05日" and stores "20010105".
     */
    private void setBirthday() {
        int year = dpDatePicker.getYear();
        int month = dpDatePicker.getMonth()+1;
        int day = dpDatePicker.getDayOfMonth();
        dateEt.setText(year+"年"+getStringFromInt(month)+"月"+getStringFromInt(day)+"日");
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current time of day and only replaces the date before the
        // comparison with now.
        c.set(year,month-1,day);
        Date toSetDate = c.getTime();
        if (toSetDate.after(now)){
            Toast.makeText(this,"您的生日不能大于今天",Toast.LENGTH_LONG).show();
            canUpdate = false;
        }else {
            canUpdate = true;
            // Only the in-memory User changes here. The database column is written when OK is
            // pressed.
            if (user != null) {
                user.setBirthDay(year + getStringFromInt
                        (month) + getStringFromInt(day));
            }
        }
    }

    /**
     * Sex is held as the strings "男" or "女". Any other value hides both marks, and a null user
     * leaves the marks as inflated.
     */
    private void setSexStatus(){
        if (user !=null){
            if ("男".equals(user.getSex())){
                manIv.setVisibility(View.VISIBLE);
                womanIv.setVisibility(View.GONE);
            }else if ("女".equals(user.getSex())){
                manIv.setVisibility(View.GONE);
                womanIv.setVisibility(View.VISIBLE);
            }else{
                manIv.setVisibility(View.GONE);
                womanIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_cancel:
                hideKeyboard();
                finish();
                break;
            case R.id.toolbar_ok:
                updateUserInfo();
                break;
            case R.id.update_user_nickname_delete_et:
                nicknameEt.setText("");
                break;
            case R.id.update_user_man_ll:
                // The tap updates the in-memory User only, then redraws the marks.
                if (user !=null)
                    user.setSex("男");
                setSexStatus();
                break;
            case R.id.update_user_woman_ll:
                if (user !=null)
                    user.setSex("女");
                setSexStatus();
                break;
            default:;
        }
    }

    /**
     * 上传用户基本信息到服务器同时更新到本地
     */
    private void updateUserToRemote(){
        // Sends the same data as updateUserInfo, but as a GET with query parameters and a callback
        // that shows nothing on error.
        if (canUpdate) {

            if (user != null) {
                if (NetworkUtils.isOpenNetwork(this)) {
                    String userId = AppApplication.getInstance().getUserId_2();
                    RequestParams params = new RequestParams(URLConstant.UPDATE_USER);
                    Date date = new Date();
                    params.addQueryStringParameter("UserID", userId);
                    params.addQueryStringParameter("chk", CHKUtil.getCHKNum(date, userId));
                    params.addQueryStringParameter("time", CHKUtil.getTime(date));
                    if (mode == TO_NICKNAME) {
                        if (TextUtils.isEmpty(nicknameEt.getText().toString())) {
                            Toast.makeText(this, "用户昵称不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (StringUtils.isEmoji(nicknameEt.getText().toString())) {
                            Toast.makeText(UpdateUserActivity.this, "不支持特殊字符作为昵称", Toast.LENGTH_LONG).show();
                            return;
                        }
                        user.setNickName(nicknameEt.getText().toString());
                        try {
                            // The local row is written before the request is sent, so it keeps the
                            // new value even if the server call fails.
                            db.update(user, "phone", "nickname");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        params.addQueryStringParameter("nickname", user.getNickName());
                    }
                    if (mode == TO_BIRTHDAY) {
                        // The check looks at the displayed text. The value sent comes from the
                        // User, set by setBirthday or loaded from the database.
                        if (TextUtils.isEmpty(dateEt.getText().toString())) {
                            Toast.makeText(this, "日期不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            db.update(user, "phone", "birthday");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        params.addQueryStringParameter("birthday", user.getBirthDay());
                    }
                    if (mode == TO_SEX) {
                        // In sex mode, an empty value means neither option was tapped and none was
                        // loaded.
                        if (TextUtils.isEmpty(user.getSex())) {
                            Toast.makeText(this, "性别不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            db.update(user, "phone", "sex");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        params.addQueryStringParameter("sex", user.getSex());
                    }
                    final CustomDialogFragment dialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "更新", "更新中");
                    dialog.show(getSupportFragmentManager(), TAG);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int re = jsonObject.getInt("return");
                                if (re == 0) {
                                    Toast.makeText(UpdateUserActivity.this, "更新成功", Toast.LENGTH_LONG).show();
                                    hideKeyboard();
                                    finish();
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
                            // The dialog is captured locally, so each request dismisses its own.
                            dialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(UpdateUserActivity.this, getString(R.string.error_no_network_in_update_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the edit through OpenApiUtils. A failed check returns before the dialog is shown or
     * any write happens.
     */
    private void updateUserInfo(){
        if (canUpdate) {
            if (user != null) {
                if (NetworkUtils.isOpenNetwork(this)) {
                    // The keys here are lowercase and include "cmd", unlike the query names used
                    // by updateUserToRemote.
                    Map<String, String> param = new HashMap<>();
                    String userId = AppApplication.getInstance().getUserId_2();
                    param.put("userid", userId);
                    if (mode == TO_NICKNAME) {
                        if (TextUtils.isEmpty(nicknameEt.getText().toString())) {
                            Toast.makeText(this, "用户昵称不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (StringUtils.isEmoji(nicknameEt.getText().toString())) {
                            Toast.makeText(UpdateUserActivity.this, "不支持特殊字符作为昵称", Toast.LENGTH_LONG).show();
                            return;
                        }
                        user.setNickName(nicknameEt.getText().toString());
                        try {
                            // Writes only the listed columns of this User row, before the request
                            // goes out.
                            db.update(user, "phone", "nickname");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        param.put("nickname", user.getNickName());
                    }
                    if (mode == TO_BIRTHDAY) {
                        if (TextUtils.isEmpty(dateEt.getText().toString())) {
                            Toast.makeText(this, "日期不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            db.update(user, "phone", "birthday");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        param.put("birthday", user.getBirthDay());
                    }
                    if (mode == TO_SEX) {
                        if (TextUtils.isEmpty(user.getSex())) {
                            Toast.makeText(this, "性别不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            db.update(user, "phone", "sex");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        param.put("sex", user.getSex());
                    }

                    final CustomDialogFragment dialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "更新", "更新中");
                    dialog.show(getSupportFragmentManager(), TAG);
                    // Stored in the field so the shared callback's onFinished can dismiss and
                    // clear it.
                    updateDialog = dialog;
                    // The command is added only after the field checks pass and the local write is
                    // done.
                    param.put("cmd", OpenApiUtils.Command.UPDATE_USER.toString());
                    OpenApiUtils openApi = new OpenApiUtils();
                    // The shared callback dismisses the dialog when the request finishes.
                    openApi.callOpenApi(param, callback);
                } else {
                    Toast.makeText(UpdateUserActivity.this, getString(R.string
                            .error_no_network_in_update_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * 隐藏软键盘
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public  void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips hiding when the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN.
        // Otherwise it needs a focused view to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
