/*
 * Base for feature controllers that put chat replies on the main page. A subclass implements init
 * with a keyword and must fill mJson before displayAnswer runs. displayAnswer reads the answer
 * field and posts it as an assistant-side message. Every display helper posts through
 * runOnUiThread, so it can be called from a background thread.
 */
package com.telvevel.xiaoying.Functions;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseController {
    protected MainPageActivity mActivity;
    protected JSONObject mJson;
    protected String mAnswer;

    public BaseController(Context context) {
        // For any Context that is not a MainPageActivity, mActivity stays null and every display
        // helper returns without doing anything.
        if (context instanceof MainPageActivity) {
            mActivity = (MainPageActivity) context;
        }
    }

    protected static final String JSON_ANSWER = "answer";

    public abstract void init(String keyword);


    protected void displayTextMessageThroughXiaoying(final String msg) {
        if (checkMainPageActivityIsNull()) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.processResponse(msg, 0, "neutral");
            }
        });
    }

    protected void displayTextMessageThroughUser(final String msg) {
        if (checkMainPageActivityIsNull()) return;
        // The message is built on the calling thread and attributed to the current user id. Only
        // the insert runs on the UI thread.
        final ChatMessage chatMessage = ChatMessage.createTextMsg(
                AppApplication.getInstance().getUserId_2(), "0", 769, msg, "neutral");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.insertMsgWithTyping(chatMessage, null);
            }
        });

    }

    protected void displayAnswer() {
        mAnswer = getValueFromJson(JSON_ANSWER);
        if (!TextUtils.isEmpty(mAnswer)) {
            displayTextMessageThroughXiaoying(mAnswer);
        }
    }

    protected boolean checkMainPageActivityIsNull() {
        return mActivity == null;
    }

    /**
     * Returns an empty string when the key is absent or a JSONException occurs, so callers test
     * the result with TextUtils.isEmpty. mJson must be non-null by then.
     */
    protected String getValueFromJson(String key) {
        String value = "";
        try {
            if (mJson.has(key)) {
                value = mJson.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
