/*
 * Runs a chat-based horoscope exchange on the main page. Each step adds messages to the chat list
 * and fetches readings from the server asynchronously. initStarSkill is the entry point: it asks
 * for a sign when none is stored in preferences, and otherwise queries today's reading. A
 * successful "today" reply in getResult leads to initRecentSkill, whose "要" button opens
 * initDetailRecentSkills; every closing choice calls endModule to restore the pager. The field
 * star is shared by all of these and is overwritten on each query, and uploadConstellation writes
 * the sign into preferences only after the server accepts it.
 */
package com.telvevel.xiaoying.Functions.skills.star;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 星座功能
 * */
public class StarSkill {

    private String url = "http://web.juhe.cn:8080/constellation/getAll";
    private String key = "YOUR_JUHE_APP_KEY";
    /**
     * Loaded once in the constructor from the local database by the phone number saved in
     * preferences; it is left unset if the query throws.
     */
    private User user;
    private MainPageActivity mainPageActivity;
    private FuncPagerController mFpc;
    /**
     * Last sign queried; set by initStarSkill and getResult, then read by the follow-up button
     * handlers and the prompt in initRecentSkill.
     */
    private String star;

    public StarSkill(MainPageActivity activity) {
        mainPageActivity = activity;
        mFpc = mainPageActivity.getFpc();
        DbManager db = x.getDb(AppApplication.getDaoConfig());
        try {
            user = db.selector(User.class).where("phone", "=", mainPageActivity.getPreferencesUtils().getString("phone")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*用户说话*/
    public void userSay(String msg) {
        // The user echo and xiaoyingSayStar build the same kind of text message and differ only in
        // this type code (769 here, 770 there).
        ChatMessage chatMessage = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769, msg, "neutral");
        mainPageActivity.getChatAdapter().add(chatMessage);
        mainPageActivity.saveMsg(chatMessage);
        mainPageActivity.getChatAdapter().notifyDataSetChanged();
        // The new message is the last adapter item, so selecting count - 1 scrolls it into view.
        mainPageActivity.getListView().setSelection(mainPageActivity.getChatAdapter().getCount() - 1);
    }

    /*小影说话*/
    private void xiaoyingSay(String msg) {
        // Unlike the other say methods, this one hands the text to processResponse instead of
        // adding a message to the adapter directly.
        mainPageActivity.processResponse(msg, 0, "neutral");
    }

    /*小影说话，内容是星座*/
    public void xiaoyingSayStar(String msg) {
        ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 770, msg, "neutral");
        mainPageActivity.getChatAdapter().add(newMsg);
        mainPageActivity.saveMsg(newMsg);
        mainPageActivity.getChatAdapter().notifyDataSetChanged();
        mainPageActivity.getListView().setSelection(mainPageActivity.getChatAdapter().getCount() - 1);
    }

    /*小影发送选择星座UI*/
    public void xiaoyingSayChooseStar(String msg) {
        // The choose-star message carries the sign picker and is saved like any other chat
        // message.
        ChatMessage newMsg = ChatMessage.createChooseStarMessage(AppApplication.getInstance().getUserId_2(), "0", msg);
        mainPageActivity.getChatAdapter().add(newMsg);
        mainPageActivity.saveMsg(newMsg);
        mainPageActivity.getChatAdapter().notifyDataSetChanged();
        mainPageActivity.getListView().setSelection(mainPageActivity.getChatAdapter().getCount() - 1);
    }

    public void initStarSkill() {
        userSay("今日星座运势");
        // A missing or empty stored sign triggers the question and the picker; otherwise today's
        // reading is fetched straight away with the stored sign.
        if (TextUtils.isEmpty(mainPageActivity.getPreferencesUtils().getString("star"))) {
            xiaoyingSay("你是什么星座");
            xiaoyingSayChooseStar("");
        } else {
            star = mainPageActivity.getPreferencesUtils().getString("star");
            getResult(star, "today");
        }
    }

    /*初始化具体询问功能（明日，本周，下周）*/
    private void initDetailRecentSkills() {
        String[] saying = {"明天", "本周", "下周"};
        xiaoyingSay("明天?本周?下周?");
        // Buttons are recognised by their displayed text, so each label in saying must match a
        // string compared in onClick exactly.
        mFpc.constructXiaodaoPage(saying, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView) v).getText().toString().equals("明天")) {
                    userSay("明天");
                    getResult(star, "tomorrow");
                    endModule();
                } else if (((TextView) v).getText().toString().equals("本周")) {
                    userSay("本周");
                    getResult(star, "week");
                    endModule();
                } else if (((TextView) v).getText().toString().equals("下周")) {
                    userSay("下周");
                    getResult(star, "nextweek");
                    endModule();
                }
                // The event is logged on every tap, including text that matches none of the
                // branches.
                TCAgent.onEvent(mainPageActivity, ((TextView) v).getText().toString());
            }
        });
        // endModule undoes this page setup by going back to a page count of 3 and page 0.
        mFpc.getmIpdc().showFuncPage();
        mFpc.setPageShowNum(4);
        mFpc.changePage(4);
    }

    /*询问是否查看最近运势*/
    private void initRecentSkill() {
        String[] saying = {"要", "不要"};
        xiaoyingSay("你想看看" + star + "的最近运势吗?");
        mFpc.constructXiaodaoPage(saying, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((TextView) v).getText().toString().equals("要")) {
                    userSay("要");
                    // Choosing "要" does not end the module; the button page is rebuilt with the
                    // period choices instead.
                    initDetailRecentSkills();

                } else if (((TextView) v).getText().toString().equals("不要")) {
                    userSay("不要");
                    xiaoyingSay("好吧，那我们聊聊别的话题");
                    endModule();
                }
                TCAgent.onEvent(mainPageActivity, ((TextView) v).getText().toString());
            }
        });
        mFpc.getmIpdc().showFuncPage();
        mFpc.setPageShowNum(4);
        mFpc.changePage(4);
    }

    /*关闭功能*/
    private void endModule() {
        // Restores the page count and position changed by the two button pages and hides the
        // function page.
        mFpc.setPageShowNum(3);
        mFpc.changePage(0);
        mFpc.getmIpdc().hideFuncPage();
    }

    /**
     * 获取后台星座信息
     *
     * @param mstar   选择的星座
     * @param mode    星座模式
     */
    public void getResult(final String mstar, final String mode) {
        // Stored before the request so that the follow-up buttons query the same sign, even when
        // this request fails.
        star = mstar;
        RequestParams requestParams = new RequestParams(URLConstant.GET_STAR);
        requestParams.addQueryStringParameter("UserID", AppApplication.getInstance().getUserId_2());
        requestParams.addQueryStringParameter("time", CHKUtil.getTime());
        // time and chk are computed in separate calls here, while uploadConstellation derives both
        // from one Date.
        requestParams.addQueryStringParameter("chk", CHKUtil.getCHKNum(AppApplication.getInstance().getUserId_2()));
        requestParams.addQueryStringParameter("day", mode);
        requestParams.addQueryStringParameter("cons_name", mstar);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only statusCode 200 shows the answer; any other code shows the network error
                    // text. A malformed body or a missing key throws JSONException, which is only
                    // printed, so nothing appears in the chat.
                    if (jsonObject.getInt("statusCode") == 200) {
                        xiaoyingSayStar(jsonObject.getString("answer"));
                        // Only today's reading leads to the follow-up question; tomorrow, week and
                        // nextweek end the exchange, so the flow cannot loop.
                        if (mode.equals("today")) {
                            initRecentSkill();
                        }
                    } else {
                        xiaoyingSay(mainPageActivity.getString(R.string.error_no_network_in_send_message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xiaoyingSay(mainPageActivity.getString(R.string.error_no_network_in_send_message));
                // The error and cancel paths also bring back the foot bar, which the success path
                // does not touch.
                mainPageActivity.showFootBar();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                xiaoyingSay(mainPageActivity.getString(R.string.error_no_network_in_send_message));
                mainPageActivity.showFootBar();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 上传用户的星座至服务器
     *
     * @param constellation 选择的星座
     */
    public void uploadConstellation(final String constellation) {
        RequestParams requestParams = new RequestParams(URLConstant.SET_CONSTELLATION);
        String uid = AppApplication.getInstance().getUserId_2();
        Date date = new Date();

        requestParams.addBodyParameter("UserID", uid);
        // One Date is shared so that chk and time describe the same instant.
        requestParams.addBodyParameter("chk", CHKUtil.getCHKNum(date, uid));
        requestParams.addBodyParameter("time", CHKUtil.getTime(date));
        requestParams.addBodyParameter("constellation", constellation);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("upload_star", "Ok");
                // The sign is stored only on success; after an error or a cancel, initStarSkill
                // asks for it again next time.
                mainPageActivity.getPreferencesUtils().setString("star", constellation);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("upload_star", "error");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.d("upload_star", "cancel");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * date is month*100+day. For example, 15 April gives 415, which falls in 321..419 and yields
     * 白羊座. 摩羯座 wraps the year end, so both 1225 and 105 match it. Any value outside every range,
     * such as 100 or 1300, returns "error".
     */
    private String getZodiac(int date) {
        return date >= 321 && date <= 419 ? "白羊座" : date >= 420 && date <= 520 ? "金牛座" : date >= 521 && date <= 621 ? "双子座" :
                date >= 622 && date <= 722 ? "巨蟹座" : date >= 723 && date <= 822 ? "狮子座" : date >= 823 && date <= 922 ? "处女座" :
                        date >= 923 && date <= 1023 ? "天秤座" : date >= 1024 && date <= 1122 ? "天蝎座" : date >= 1123 && date <= 1221 ? "射手座" :
                                date >= 1222 && date <= 1231 || date >= 101 && date <= 119 ? "摩羯座" : date >= 120 && date <= 218 ? "水瓶座" :
                                        date >= 219 && date <= 320 ? "双鱼座" : "error";
    }
}
