/*
 * Parses the message as a JSON object and adds one row per dish, showing its name and description
 * and linking to its url.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recipes: one row a dish, opening its page.
 */
public class FromCookingView extends FromCardView {
    public FromCookingView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        JSONObject body = new JSONObject(chatMessage.getMsg());
        // Open API replies keep the dishes under "data", the older ones under "items".
        JSONArray items = body.has("data") ? body.getJSONArray("data") : body.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // optString returns an empty string for missing keys, so a dish without a url is a
            // plain row. If neither array exists, getJSONArray throws and the error title is
            // shown.
            addRow(viewHolder, item.optString("name") + "  " + item.optString("description"), item.optString("url"));
        }
    }
}
