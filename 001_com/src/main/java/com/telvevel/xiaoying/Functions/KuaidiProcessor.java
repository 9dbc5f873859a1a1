/*
 * Handles delivery-tracking replies that carry an "answers" array. Only arrays with 1 to
 * ANSWERSIZE entries are accepted. The first entry is shown as plain text, and if there is more
 * than one entry, the whole JSON also becomes a card that is shown and saved.
 */
package com.telvevel.xiaoying.Functions;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class KuaidiProcessor {
    /**
     * Upper bound on accepted answers. With 3 answers, the first is shown as text and then a card
     * follows. With 5 answers, or with 0, only the data-format error reply appears.
     */
    public static final int ANSWERSIZE = 4;

    private MainPageActivity mMainPageActivity;


    /**
     * The instance form only remembers the activity and forwards to the static process.
     */
    public KuaidiProcessor(MainPageActivity mainPageActivity){
        mMainPageActivity = mainPageActivity;
    }

    public void process(String json){
        process(json, mMainPageActivity);
    }

    public static void process(String json, MainPageActivity mainPageActivity){
        JSONObject jsonObject;
        JSONArray answers;

        try {
            jsonObject = new JSONObject(json);
            answers = jsonObject.getJSONArray("answers");

            if (answers.length() <= ANSWERSIZE && answers.length() > 0) {

                String answer = answers.getString(0);
                mainPageActivity.formMsgAndShow(answer, 0, "neutral");

                if( answers.length() > 1){
                    formKuaidi(json, mainPageActivity);
                }

            } else {
                mainPageActivity.formMsgAndShow("数据格式出错啦", 0, "neutral");
                return;
            }

        } catch (Exception e) {
            mainPageActivity.formMsgAndShow("数据格式出错啦", 0, "neutral");
            return;
        }
    }

    private static void formKuaidi(String json, MainPageActivity mainPageActivity) {
        ChatMessage cm = ChatMessage.createKuaidiMsg(
                AppApplication.getInstance().getUserId_2(),
                json);
        mainPageActivity.showMsg(cm);
        mainPageActivity.saveMsg(cm);
    }
}
