/*
 * Turns a ticket reply's JSON into at most one chat row on the main page. A reply with a URL
 * becomes a link row, a reply with only an answer becomes a plain text row, and a parse failure
 * becomes an error row.
 */
package com.telvevel.xiaoying;

import android.text.TextUtils;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Utils.TextAndLink;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "ticket" reply of the chat: its answer as text, and its booking page as a link when it has
 * one.
 */
public class AirTicket {

    public static void processAirTicket(String json, int uuid, MainPageActivity mainPageActivity) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray answers = jsonObject.optJSONArray("answer");
            // answer may be an array, whose first item is used, or a single string. If it is
            // missing, both optString calls give "".
            String answer = answers != null ? answers.optString(0) : jsonObject.optString("answer");
            String url = jsonObject.optString("url");
            // The URL decides the kind of row. With neither a URL nor an answer, nothing is shown
            // and the typing row stays in place.
            if (!TextUtils.isEmpty(url)) {
                TextAndLink tl = new TextAndLink();
                tl.setMsg(answer);
                tl.setLink(url);
                tl.setClickText("查看机票");
                // The link row is built by hand so that it can carry the serialized TextAndLink.
                // showMsg then replaces the typing row, and saveMsg stores the new row.
                ChatMessage cm = ChatMessage.createTextLinkMsg(AppApplication.getInstance().getUserId_2(),
                        String.valueOf(uuid), 770, AppApplication.gson().toJson(tl), "neutral");
                mainPageActivity.showMsg(cm);
                mainPageActivity.saveMsg(cm);
            } else if (!TextUtils.isEmpty(answer)) {
                mainPageActivity.formMsgAndShow(answer, uuid, "neutral");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including malformed JSON or a null json, ends in this fixed error
            // line.
            mainPageActivity.formMsgAndShow("数据格式出错啦", uuid, "neutral");
        }
    }
}
