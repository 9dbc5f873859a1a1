/*
 * Lets the user turn the WX chat service and its message tail on or off, and read a usage guide.
 * Both flags live in AppApplication: the service flag through the static getWXChat and setWXChat,
 * the tail flag through the instance's isWXUseTail and setWXUseTail. Each flag can be flipped from
 * a Switch or from a text toggle, and both paths write the same flag. Every such click reads the
 * current value, stores its inverse and then redraws the control from the stored value. The guide
 * text appears on the page and in a dialog built once during initView.
 */
package com.telvevel.xiaoying.Functions.settings;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

public class WXChatSettingActivity extends BaseActivity implements View
        .OnClickListener {
    private static final String TAG = WXChatSettingActivity.class
            .getSimpleName();
    private PreferencesUtils preferencesUtils;
    private String uid;

    private AppApplication app;
    private TopBar mTopBar;
    private Switch mSwitch;
    private Switch mSwitchTail;
    private TextView mTvGuideContent;
    private TextView mTvTailContent;
    private TextView mTvServiceSwitch;
    private Dialog mDialogGuide;
    private TextView mTvTailStatus;

    /**
     * Used both on the page and in the guide dialog, so editing it changes both.
     */
    String guideContent = "开启自动聊天功能：\n" +
            "(1)点击\"系统开关设置\"进入设置页面，保证小影为开启状态\n" +
            "(2)点击\"自动聊天\"，保证为开启状态\n" +
            "(3)进入微信与好友聊天的页面，并保证其为最上面的页面，手机不锁屏，不休眠\n" +
            "\n" +
            "关闭自动聊天功能：\n" +
            "(1)关闭系统开关或自动聊天开关或使微信不为最上面页面";

    @Override
    protected void initTag() {
        tag = WXChatSettingActivity.class.getSimpleName();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wxchat_setting);
        mTopBar = new TopBar(this);
        mTopBar.setTvTitle(getResources().getString(
                R.string.wxsettings_title));
        mTopBar.setIbTopNaviOnClickListener(this);
        mSwitch = (Switch) findViewById(R.id.sw_service_status);
        mTvGuideContent = (TextView) findViewById(R.id.tv_guide_content);
        mTvGuideContent.setText(guideContent);
        mSwitchTail = (Switch) findViewById(R.id.sw_tail_status);
        mTvTailContent = (TextView) findViewById(R.id.tv_tail_content);
        mTvServiceSwitch = (TextView) findViewById(R.id.tv_service_switch);
        mTvTailStatus = (TextView) findViewById(R.id.tv_tail_status);
        // The dialog is built once and reused. Its btn_known button also reports to this activity,
        // so onClick is what dismisses it.
        initDialog();
        findViewById(R.id.item_system_setting).setOnClickListener(this);
        findViewById(R.id.item_user_guide).setOnClickListener(this);
        findViewById(R.id.sw_service_status).setOnClickListener(this);
        findViewById(R.id.sw_tail_status).setOnClickListener(this);
        mTvServiceSwitch.setOnClickListener(this);
        mTvTailStatus.setOnClickListener(this);
        app = AppApplication.getInstance();
        preferencesUtils = new PreferencesUtils(this);
        uid = AppApplication.getInstance().getUserId_2();
        // The service and tail switches are set from the stored values at start; the two text
        // toggles show their layout defaults until tapped.
        mSwitch.setChecked(AppApplication.getWXChat());
        mSwitchTail.setChecked(AppApplication.getInstance().isWXUseTail());
        // The tail message handed to the application is whatever text the layout supplies for this
        // view.
        AppApplication.getInstance().setWxTailMsg(mTvTailContent.getText().toString());
    }

    private void initDialog() {
        mDialogGuide = new Dialog(this, R.style.Theme_SexQueryDialog);
        mDialogGuide.setContentView(R.layout.dialog_wxchat_guide);
        TextView tvGuideContent = (TextView) mDialogGuide.findViewById(R
                .id.tv_guide_content);
        tvGuideContent.setText(guideContent);
        mDialogGuide.findViewById(R.id.btn_known).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_system_setting:
                // Opens the system accessibility settings screen.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                break;
            case R.id.toolbar_navigation:
                finish();
                break;
            case R.id.sw_service_status:
                // A Switch flips its own checked state when tapped. The stored flag is inverted
                // and re-read, and the Switch is set from that value, so the display follows what
                // was stored rather than the widget's own state.
                boolean isServiceOn = AppApplication.getWXChat();
                AppApplication.setWXChat(!isServiceOn);
                isServiceOn = AppApplication.getWXChat();
                mSwitch.setChecked(isServiceOn);
                break;
            case R.id.tv_service_switch:
                isServiceOn = AppApplication.getWXChat();
                AppApplication.setWXChat(!isServiceOn);
                // The label is chosen from the flag as re-read after the flip, so tapping while
                // the flag is off shows the on string.
                if(AppApplication.getWXChat()){
                    mTvServiceSwitch.setText(getResources().getString(R.string.wxsettings_wxchat_on));
                }else{
                    mTvServiceSwitch.setText(getResources().getString(R.string.wxsettings_wxchat_off));
                }
                break;
            case R.id.sw_tail_status:
                // The tail switch uses the same read, invert, re-read order as the service switch,
                // keeping the display tied to the stored flag.
                boolean isUseTail = AppApplication.getInstance().isWXUseTail();
                AppApplication.getInstance().setWXUseTail(!isUseTail);
                isUseTail = AppApplication.getInstance().isWXUseTail();
                mSwitchTail.setChecked(isUseTail);
                break;
            case R.id.tv_tail_status:
                isUseTail = AppApplication.getInstance().isWXUseTail();
                AppApplication.getInstance().setWXUseTail(!isUseTail);
                if(AppApplication.getInstance().isWXUseTail()){
                    mTvTailStatus.setText(getResources().getString(R.string.wxsettings_wxchat_on));
                }else{
                    mTvTailStatus.setText(getResources().getString(R.string.wxsettings_wxchat_off));
                }
                break;
            case R.id.item_user_guide:
                mDialogGuide.show();
                break;
            // The guide dialog's button is handled here because initDialog registered this
            // activity as its listener.
            case R.id.btn_known:
                mDialogGuide.dismiss();
                break;
        }
    }
}
