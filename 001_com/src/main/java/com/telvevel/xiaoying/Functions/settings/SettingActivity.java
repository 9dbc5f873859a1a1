/*
 * Shows the settings screen: rows that open other screens, the installed version name, and a badge
 * counting unread feedback replies. initView finds the rows and routes every click, including the
 * top bar's back button, into the single onClick switch. It also reads the user id that the unread
 * count needs. Between onResume and onPause, a receiver listens for the new-feedback broadcast and
 * redraws the badge, so the count stays current while the screen is visible.
 */
package com.telvevel.xiaoying.Functions.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.person_info.MyInfoActivity;
import com.telvevel.xiaoying.Functions.settings.Feedback.CheckFeedbackViewActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Utils.PullMessageUtils;
import com.telvevel.xiaoying.Utils.VersionManager;
import com.telvevel.xiaoying.WebViewActivity;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private RelativeLayout itemFeedback;
    private RelativeLayout itemAbout;
    private RelativeLayout itemChkUpdate;
    private RelativeLayout itemUserPortal;
    private RelativeLayout itemChatBackground;
    private RelativeLayout itemWXChat;
    private PreferencesUtils preferencesUtils;
    private ImageView ivUnread;
    private TextView tvUnread;
    private String uid;

    private AppApplication app;

    private TextView verNum;
    private TopBar mTopBar;

    @Override
    protected void initTag() {
        tag = SettingActivity.class.getSimpleName();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        // TopBar looks up its views in this activity, so it must be built after setContentView.
        // Passing this afterwards replaces TopBar's own finish listener, so the toolbar_navigation
        // case in onClick handles the back button.
        mTopBar = new TopBar(this);
        mTopBar.setTvTitle(getResources().getString(
                R.string.settings_setting));
        mTopBar.setIbTopNaviOnClickListener(this);
        itemFeedback = (RelativeLayout) findViewById(R.id.item_feedback);
        itemAbout = (RelativeLayout) findViewById(R.id.item_about);
        itemChkUpdate = (RelativeLayout) findViewById(R.id.item_check_update);
        itemUserPortal = (RelativeLayout) findViewById(R.id.item_user_portal);
        itemChatBackground = (RelativeLayout) findViewById(R.id.item_chat_background);
        itemWXChat = (RelativeLayout) findViewById(R.id.item_wxchat);
        verNum = (TextView) findViewById(R.id.ver_num);
        ivUnread = (ImageView) findViewById(R.id.iv_unread);
        tvUnread = (TextView) findViewById(R.id.tv_unread);
        itemChkUpdate.setOnClickListener(this);
        tvUnread.setOnClickListener(this);
        itemFeedback.setOnClickListener(this);
        itemAbout.setOnClickListener(this);
        itemUserPortal.setOnClickListener(this);
        itemChatBackground.setOnClickListener(this);
        itemWXChat.setOnClickListener(this);
        app = AppApplication.getInstance();
        preferencesUtils = new PreferencesUtils(this);
        // showNewFeedbackNum reads app and uid, so both must be set before it first runs from
        // onResume.
        uid = AppApplication.getInstance().getUserId_2();
        verNum.setText(getCurVersionName());
        // Below API 16 the WX chat row is hidden, so WXChatSettingActivity cannot be opened from
        // here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            itemWXChat.setVisibility(View.GONE);
        }
    }


    /**
     * Called when the activity is about to start interacting with the user.
     * At this point the activity is at the top of the activity stack, with
     * user input going to it.
     * <p>
     * <p>
     * Derived classes must call through to the super class's implementation
     * of this method.
     * </p>
     * <p>
     * <p>
     * This is a good place to begin animations, open exclusive-access devices
     * (such as the camera), etc.
     * </p>
     * <p>
     * The counterpart to this method is onPause().
     */
    @Override
    public void onResume() {
        super.onResume();
        // The unread count is refreshed on every resume, so returning from the feedback page
        // updates the badge, and on each new feedback while this screen is shown.
        showNewFeedbackNum();
        // From API 33, the not-exported flag keeps broadcasts sent by other apps from reaching
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(newFeedbackReceiver, new IntentFilter(PullMessageUtils.NEWFEEDBACK), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newFeedbackReceiver, new IntentFilter(PullMessageUtils.NEWFEEDBACK));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregister pairs with the registration in onResume, so the receiver is registered
        // only while the screen is in the foreground.
        unregisterReceiver(newFeedbackReceiver);
    }

    /**
     * Redraws the badge on each new-feedback broadcast; the intent's contents are not read.
     */
    private BroadcastReceiver newFeedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNewFeedbackNum();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_user_portal:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.item_chat_background:
                startActivity(new Intent(this, ChatBackgroudActivity.class));
                break;
            // Feedback and About both open WebViewActivity, passing the page title and address in
            // the "title" and "url" extras. The intent declared here is reused in the next case
            // because all switch cases share one scope.
            case R.id.item_feedback:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.settings_feedback));
                intent.putExtra("url", URLConstant.FEEDBACK_URL);
                startActivity(intent);
                break;
            case R.id.item_about:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.settings_about));
                intent.putExtra("url", URLConstant.HTML_ABOUT);
                startActivity(intent);
                break;
            case R.id.item_check_update:
                // The update check is handed entirely to VersionManager.
                new VersionManager(this).checkUpdate();
                break;
            case R.id.tv_unread:
                // Tapping the unread message text opens CheckFeedbackViewActivity.
                startActivity(new Intent(this, CheckFeedbackViewActivity.class));
                break;
            case R.id.item_wxchat:
                startActivity(new Intent(this,WXChatSettingActivity.class));
                break;
            case R.id.toolbar_navigation:
                finish();
                break;
        }
    }

    // get current version name
    public String getCurVersionName() {
        // Looks up versionName in this app's own PackageInfo. If the lookup throws, the stack
        // trace is printed and null is returned, which the version TextView shows as empty text.
        String curVersionName = null;
        try {
            PackageInfo info = AppApplication.getInstance().getApplicationContext().getPackageManager()
                    .getPackageInfo(
                            AppApplication.getInstance().getApplicationContext().getPackageName(),
                            0);
            curVersionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curVersionName;
    }

    /**
     * Asks the application for the unread feedback count of uid. The dot and the message are shown
     * together only when the count is above zero; for example, 3 fills the template_unread string
     * with "3". Zero or below hides both views.
     */
    private void showNewFeedbackNum() {
        int num = app.unReadFeedback(uid);
        if (num > 0) {
            ivUnread.setVisibility(View.VISIBLE);
            String template = getResources().getString(R.string.template_unread);
            String msg = String.format(template, "" + num);
            tvUnread.setText(msg);
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            ivUnread.setVisibility(View.GONE);
            tvUnread.setVisibility(View.GONE);
        }
    }
}
