/*
 * Entry point for the psychology-test menu in the chat screen. init loads the current user by the
 * phone number stored in preferences and echoes the user's request. It asks for gender first when
 * a user record exists with an empty sex field; otherwise it goes straight to the test list. The
 * shared click listener routes gender buttons to updateSex and test buttons to a freshly created
 * sub-module. processModule then forwards later user text to whichever test the activity marks as
 * running, or ends the tests when the text is not a valid answer.
 */
package com.telvevel.xiaoying.Functions.psychology_test;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncBiaobaiController;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.tendcloud.tenddata.TCAgent;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PsychologyTestModule {

    /**
     * The button labels double as dispatch keys. The listener and the three launch methods compare
     * against these exact entries by index, so reordering them changes which test each button
     * starts.
     */
    private static final String[] strs = {
            "测试我的心理成熟度",
            "做个郁闷程度测试",
            "看看我能否表白成功"
    };

    /**
     * These names are stored through setRunningModule, and processModule compares them against
     * getRunningModule to pick the sub-module that receives input.
     */
    public static final String MODULE_PSYCHOLOGICAL_MATURITY = "psychological_maturity";// 测试我的心理成熟度
    public static final String MODULE_DEPRESSED_PERCENTAGE = "depressed_percentage";// 做个郁闷程度测试

    private DbManager mDb;

    private MainPageActivity mActivity;

    private User mUser;

    private FuncPagerController mFpc;

    private FuncBiaobaiController mFbbc;

    private PreferencesUtils mPreferencesUtils;

    private PsychologicalMaturityModule psychologicalMaturityModule;

    private DepressedPercentageModule depressedPercentageModule;

    public PsychologyTestModule(MainPageActivity mainPageActivity) {
        mActivity = mainPageActivity;
    }

    /**
     * 初始化心理测试模块
     */
    public void init() {
        // The DB and preferences are set up before the user lookup, which depends on both.
        mDb = x.getDb(AppApplication.getDaoConfig());
        mPreferencesUtils = new PreferencesUtils(mActivity);
        mFpc = mActivity.getFpc();

        try {
            // findFirst returns the first User whose phone equals the stored value. On DbException
            // the stack trace is printed and mUser remains null.
            mUser = mDb.selector(User.class)
                    .where("phone", "=", mPreferencesUtils.getString("phone"))
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        userSay("小影有什么心理测试");

        // A null user skips the gender question and goes to the test list. So does a user whose
        // sex is already set.
        if (mUser != null && TextUtils.isEmpty(mUser.getSex())) {
            // 更新性别
            askForSex();
        } else {
            // 选择测试
            askForTestType();
        }
    }

    public void userSay(String msg) {
        ChatMessage chatMessage = ChatMessage.createTextMsg(
                AppApplication.getInstance().getUserId_2(), "0",
                769, msg,
                "neutral");
        mActivity.insertMsgWithTyping(chatMessage, null);
    }

    /**
     * One listener serves both the gender page and the test page, so dispatch relies only on the
     * clicked text. Text matching neither leads only to the analytics event.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tv = ((TextView) view);
            String s = tv.getText().toString();
            if (s.equals("男") || s.equals("女")) {
                updateSex(((TextView) view).getText().toString());
            } else if (s.equals(strs[0])) {
                psychologicalMaturity();
            } else if (s.equals(strs[1])) {
                depressedPercentage();
            } else if (s.equals(strs[2])) {
                whetherExpressSuccess();
            }
            TCAgent.onEvent(mActivity, s);
        }
    };

    /**
     * 询问性别
     */
    private void askForSex() {
        mActivity.processResponse("你是男生女生呀?",
                0, "neutral");
        mFpc.getFvgXiaodao().removeAllViews();
        String[] strs = {"男", "女"};
        mFpc.constructXiaodaoPage(strs, listener);
        mFpc.getmIpdc().showFuncPage();
        mFpc.setPageShowNum(4);
        mFpc.changePage(4);
    }

    /**
     * 更新性别
     */
    private void updateSex(String sex) {
        mUser.setSex(sex);
        mActivity.updateSex(sex);
        userSay(sex);

        // 选择测试
        askForTestType();
    }

    /**
     * 选择测试
     */
    private void askForTestType() {
        mActivity.processResponse("挑一个测试",
                0, "neutral");
        mFpc.getFvgXiaodao().removeAllViews();
        mFpc.constructXiaodaoPage(strs, listener);
        mFpc.getmIpdc().showFuncPage();
        mFpc.setPageShowNum(4);
        mFpc.changePage(4);
    }

    /**
     * 测试我的心理成熟度
     */
    private void psychologicalMaturity() {
        userSay(strs[0]);

        psychologicalMaturityModule = new PsychologicalMaturityModule(mActivity);
        psychologicalMaturityModule.init();

        mActivity.setRunningModule(MODULE_PSYCHOLOGICAL_MATURITY);
    }

    /**
     * 做个郁闷程度测试
     */
    private void depressedPercentage() {
        userSay(strs[1]);

        depressedPercentageModule = new DepressedPercentageModule(mActivity);
        depressedPercentageModule.init();

        mActivity.setRunningModule(MODULE_DEPRESSED_PERCENTAGE);
    }

    /**
     * 看看我能否表白成功
     */
    private void whetherExpressSuccess() {
        // This test is delegated to FuncBiaobaiController, and no running-module name is set here,
        // so processModule does not route to it.
        userSay(strs[2]);

        mFbbc = new FuncBiaobaiController(mActivity);
        mFbbc.start();
    }


    public FuncBiaobaiController getmFbbc() {
        return mFbbc;
    }

    public void setmFbbc(FuncBiaobaiController mFbbc) {
        this.mFbbc = mFbbc;
    }

    /**
     * Returns true only when the running module's test accepts the text as an answer to its
     * current question. Otherwise it ends every sub-module created so far and returns false.
     * endModule on a sub-module that has already ended only resets the pager again.
     */
    public boolean processModule(String textContent) {
        boolean flag = true;
        String module = mActivity.getRunningModule();
        if (module.equals(MODULE_PSYCHOLOGICAL_MATURITY) && psychologicalMaturityModule != null && psychologicalMaturityModule.isAnswer(textContent)) {
            // 测试我的心理成熟度
        } else if (module.equals(MODULE_DEPRESSED_PERCENTAGE) && depressedPercentageModule != null && depressedPercentageModule.isAnswer(textContent)) {
            // 做个郁闷程度测试
        } else {
            if (psychologicalMaturityModule != null) {
                psychologicalMaturityModule.endModule();
            }
            if (depressedPercentageModule != null) {
                depressedPercentageModule.endModule();
            }
            flag = false;
        }
        return flag;
    }

}
