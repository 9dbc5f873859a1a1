/*
 * Turns a concert response into chat messages. The text part is shown first as a plain reply.
 * Then, if the response has at least one entry, the whole raw JSON is wrapped in a concert message
 * that is shown and saved. The two entry points read different response shapes: one goes through
 * CommonResultUtils (value and data list), the other reads title and items.
 */
package com.telvevel.xiaoying.Functions;

import android.text.TextUtils;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.OpenApiResult.CommonResultUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConcertProcessor {

    public static void processOpenApi(String json, MainPageActivity mainPageActivity){
        CommonResultUtils cru = new CommonResultUtils(json);

        String value = cru.getValue();
        if( !TextUtils.isEmpty(value)){
            mainPageActivity.formMsgAndShow( value, 0 , "neutral");
        }

        if( cru.getDataListSize() >= 1){
            formConcertMessage(json, mainPageActivity);
        }

    }

    public static void process(String json, MainPageActivity mainPageActivity){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.getString("title");

            if( !TextUtils.isEmpty(title) ){
                mainPageActivity.formMsgAndShow(title, 0, "neutral");
            }

            JSONArray items = jsonObject.getJSONArray("items");
            if (items.length() >= 1) {
                formConcertMessage(json, mainPageActivity);
            }
        }catch (Exception e){
            e.printStackTrace();
            mainPageActivity.formMsgAndShow("数据格式出错啦", 0, "neutral");
            return;
        }

    }

    /**
     * The full original JSON is passed rather than the item list, so the concert message receives
     * the whole response. The message is shown before it is saved.
     */
    private static void formConcertMessage(String json, MainPageActivity mainPageActivity) {
        ChatMessage cm = ChatMessage.createConcertMsg(
                AppApplication.getInstance().getUserId_2(),
                json);
        mainPageActivity.showMsg(cm);
        mainPageActivity.saveMsg(cm);
    }
}
