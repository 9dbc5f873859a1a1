/*
 * Shows cooking results in the chat. The answer text becomes a plain reply, and when the item
 * array is non-empty the full response body also becomes a cooking message. The two entry points
 * differ only in field names: "answer"/"items" versus "value"/"data". Both route to the same
 * message builder, and uuid is threaded through to every message except the error reply.
 */
package com.telvevel.xiaoying.Functions;

import android.text.TextUtils;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookingProcessor {

    public static void processCooking(String body, int uuid, MainPageActivity mainPageActivity){

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(body);
            // getString throws when "answer" is missing, so a body without it goes straight to the
            // error reply and no card is shown.
            String answer = jsonObject.getString("answer");

            if( !TextUtils.isEmpty(answer)){
                mainPageActivity.formMsgAndShow( answer, uuid, "neutral");
            }

            JSONArray items = jsonObject.getJSONArray("items");
            if( items.length() >= 1){
                formCookingProcessor(body, uuid, mainPageActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The error reply uses id 0, not the uuid the caller passed.
            mainPageActivity.formMsgAndShow("数据格式出错啦", 0, "neutral");
            return;
        }
    }

    public static void processCookingOpenApi(String body, int uuid, MainPageActivity mainPageActivity){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(body);
            // The open-API shape keeps the text under "value" and the list under "data". The whole
            // body is still handed on unchanged.
            String answer = jsonObject.getString("value");

            if( !TextUtils.isEmpty(answer)){
                mainPageActivity.formMsgAndShow( answer, uuid, "neutral");
            }

            JSONArray items = jsonObject.getJSONArray("data");
            if( items.length() >= 1){
                formCookingProcessor(body, uuid, mainPageActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            mainPageActivity.formMsgAndShow("数据格式出错啦", 0, "neutral");
            return;
        }
    }

    /**
     * The user id comes from the activity's getApp() here. The card is shown first and then saved.
     */
    private static void formCookingProcessor(String body, int uuid, MainPageActivity mainPageActivity) {
        ChatMessage cm = ChatMessage.createCookingMsg(
                mainPageActivity.getApp().getUserId_2(), uuid,
                body);
        mainPageActivity.showMsg(cm);

        mainPageActivity.saveMsg(cm);
    }

}
