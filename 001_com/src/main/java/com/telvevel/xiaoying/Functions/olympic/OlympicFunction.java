/*
 * Turns Olympic results into chat messages on the main page. handleOlympicFunction takes the
 * serialized model from a service reply, and handleOlympicPushedMsg takes a pushed JSON body. Both
 * build ChatMessage objects tagged with the page's second user id and the fixed values "0" and
 * 770, then save and show each one on the current MainPageActivity in display order. The singleton
 * is rebuilt whenever a different activity asks for it, so both handlers write to the activity
 * passed in last.
 */
package com.telvevel.xiaoying.Functions.olympic;

import android.text.TextUtils;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.HyperLinkModel;
import com.telvevel.xiaoying.Models.OlympicModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页中奥运功能逻辑代码
 */
public class OlympicFunction {

    /**
     * Holds the shared instance of the open chat page.
     */
    private static OlympicFunction mInstance;

    /**
     * Page that every built message is saved to and shown on; it is set only in the constructor,
     * so a different page needs a new instance.
     */
    private MainPageActivity mainPageActivity;

    /**
     * A new chat page gets a new instance, so the messages go to the page that is open.
     */
    public static OlympicFunction getInstance(MainPageActivity mainPageActivity) {
        // Reference comparison: asking with the same activity object reuses the instance, while
        // any other object replaces it and releases the old page reference.
        if (mInstance == null || mInstance.mainPageActivity != mainPageActivity) {
            mInstance = new OlympicFunction(mainPageActivity);
        }
        return mInstance;
    }

    private OlympicFunction(MainPageActivity mainPageActivity) {
        this.mainPageActivity = mainPageActivity;
    }

    /**
     * 输入里驱动中返回的奥运功能内容
     * @param olympicModelStr olympic domain 的service中返回的gsonstr
     */
    public void handleOlympicFunction(String olympicModelStr) {
        // 第一条浅色背景提示文字
        ChatMessage topTextCm = ChatMessage.createTextMsg(mainPageActivity.getUserId_2(),
                "0", 770, "最新奖牌数如下", "neutral");

        // 第二条滚动居中文字
        ChatMessage cm = ChatMessage.createOlympicMsg(mainPageActivity.getUserId_2(),
                "0", olympicModelStr);
        // Each message is saved before it is shown, and the heading comes before the scrolling
        // message so they appear in that order.
        mainPageActivity.saveMsg(topTextCm);
        mainPageActivity.showMsg(topTextCm);
        mainPageActivity.saveMsg(cm);
        mainPageActivity.showMsg(cm);

        // 第三条带链接提示
        OlympicModel olympicModel = AppApplication.gson().fromJson(olympicModelStr, OlympicModel.class);
        // A null parse result skips only the link message, and the first two messages stay shown;
        // malformed JSON instead makes Gson throw after the first two are already saved.
        if (olympicModel != null) {
            HyperLinkModel hyperLinkModel = olympicModel.getInfo();
            // Only the info part is serialized back to text, because createHyperlinkTextMsg takes
            // a string rather than the model.
            String hyperlinkModelStr = AppApplication.gson().toJson(hyperLinkModel);
            ChatMessage linkTextCm = ChatMessage.createHyperlinkTextMsg(mainPageActivity.getUserId_2(),
                    "0", 770, hyperlinkModelStr);
            mainPageActivity.saveMsg(linkTextCm);
            mainPageActivity.showMsg(linkTextCm);
        }
    }

    /** 接收推送的有关奥运的消息
     * 格式为
     *  {
     *    "link":{
     *       "text":"...",
     *       "to":"0"
     *    },
     *    "msg": "aaa",
     *    "msg2": "bbb"
     *  }
     * @param json 消息体
     */
    public void handleOlympicPushedMsg(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString and getJSONObject throw JSONException when a key is missing, so a body
            // without msg, msg2 or link shows nothing at all; the catch only prints the trace.
            String msg = jsonObject.getString("msg");
            String msg2 = jsonObject.getString("msg2");
            JSONObject linkModelJsonObject = jsonObject.getJSONObject("link");
            HyperLinkModel.LinkModel linkModel = AppApplication.gson().fromJson(linkModelJsonObject.toString(), HyperLinkModel.LinkModel.class);
            ChatMessage newMsg1 = null;
            ChatMessage newMsg2 = null;

            // A link with non-empty text wraps msg into a hyperlink message; otherwise msg becomes
            // plain text. In both branches an empty msg yields no first message, even when the
            // link is set.
            if (linkModel != null && !TextUtils.isEmpty(linkModel.getText())) {
                HyperLinkModel hyperLinkModel = new HyperLinkModel();
                hyperLinkModel.setContent(msg);
                hyperLinkModel.setLink(linkModel);
                if (!TextUtils.isEmpty(msg)) {
                    String hyperlinkModelString = AppApplication.gson().toJson(hyperLinkModel);
                    newMsg1 = ChatMessage.createHyperlinkTextMsg(mainPageActivity.getUserId_2(),
                            "0", 770, hyperlinkModelString);
                }
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    newMsg1 = ChatMessage.createTextMsg(mainPageActivity.getUserId_2(),
                            "0", 770, msg, "neutral");
                }
            }
            // msg2 is always plain text and does not depend on the link.
            if (!TextUtils.isEmpty(msg2)) {
                newMsg2 = ChatMessage.createTextMsg(mainPageActivity.getUserId_2(),
                        "0", 770, msg2, "neutral");
            }

            // All messages are built before any is saved, so msg appears above msg2; either one
            // can be absent on its own.
            if (newMsg1 != null) {
                mainPageActivity.saveMsg(newMsg1);
                mainPageActivity.showMsg(newMsg1);
            }
            if (newMsg2 != null) {
                mainPageActivity.saveMsg(newMsg2);
                mainPageActivity.showMsg(newMsg2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
