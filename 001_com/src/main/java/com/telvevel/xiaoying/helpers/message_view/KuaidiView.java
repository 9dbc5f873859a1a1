/*
 * Fills a received-message card with parcel tracking steps taken from the answers array of the
 * message's JSON text. Each later step becomes one row.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parcel tracking: the steps after the first answer, which came as text.
 */
public class KuaidiView extends FromCardView {
    public KuaidiView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        JSONArray answers = new JSONObject(chatMessage.getMsg()).getJSONArray("answers");
        // Starts at index 1, so the first answer is never shown as a row; with one answer or none,
        // no row is added.
        for (int i = 1; i < answers.length(); i++) {
            addRow(viewHolder, answers.getString(i), null);
        }
    }
}
