/*
 * Converts an NBA result into chat messages. Gson parses the body into Result<NBAData>. The answer
 * becomes either a titled text-and-link message or a plain text reply, and a non-empty match list
 * adds a separate card built from the raw body. Each card is shown and then saved.
 */
package com.telvevel.xiaoying.Functions;

import android.text.TextUtils;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.NBAData;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.TextAndLink;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class NBAProcessor {
    public static void processOpenApi(String body, MainPageActivity mainPageActivity) {
        // The anonymous TypeToken subclass keeps the generic argument NBAData, so Gson can build
        // the nested data object instead of a generic map.
        Type objectType = new TypeToken<Result<NBAData>>() {
        }.getType();
        Gson gson = mainPageActivity.getApp().getGson();

        Result<NBAData> result = gson.fromJson(body, objectType);
        NBAData nbaData = result.getData();

        // The link message is used only when both the link and the answer are non-empty. An answer
        // with no URL falls back to plain text.
        if (!TextUtils.isEmpty(nbaData.getAnswer())) {
            String answer = nbaData.getAnswer();
            String url = nbaData.getUrl();
            TextAndLink tl = new TextAndLink();
            tl.setLink(url);
            tl.setMsg(answer);
            tl.setTitle(mainPageActivity.getResources().getString(R.string.nba));
            tl.setClickText("腾讯NBA");

            // The text-and-link object is serialized to JSON, and that JSON becomes the message
            // content.
            String json = AppApplication.gson().toJson(tl);
            if (!TextUtils.isEmpty(tl.getLink()) && !TextUtils.isEmpty(tl.getMsg())) {
                ChatMessage cmTextAndLink = ChatMessage.createTextLinkMsg(AppApplication.getInstance().getUserId_2(),
                        "0", 770, json, "neutral");
                mainPageActivity.showMsg(cmTextAndLink);
                mainPageActivity.saveMsg(cmTextAndLink);
            } else if (!TextUtils.isEmpty(tl.getMsg())) {
                mainPageActivity.formMsgAndShow(tl.getMsg(), 0, "neutral");
            }
        }

        if (nbaData.getMatchlist().size() >= 1) {
            formNBAMessage(body, mainPageActivity);
        }
    }

    private static void formNBAMessage(String body, MainPageActivity mainPageActivity) {
        ChatMessage cm = ChatMessage.createNBAMsg(
                AppApplication.getInstance().getUserId_2(),
                body);
        mainPageActivity.showMsg(cm);
        mainPageActivity.saveMsg(cm);
    }
}
