/*
 * Reads the match list from the message's data object and adds one row per match that opens the
 * match url.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NBA games: one row a match, opening its page.
 */
public class FromNBAView extends FromCardView {
    public FromNBAView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        // Both data and matchlist are required; if either is missing the call throws and the error
        // title is shown.
        JSONArray matches = new JSONObject(chatMessage.getMsg()).getJSONObject("data").getJSONArray("matchlist");
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            // For example, time 19:30, home A, score 100-98 and away B give the row "19:30  A
            // 100-98 B".
            addRow(viewHolder, m.optString("time") + "  " + m.optString("home") + " " + m.optString("score")
                    + " " + m.optString("away"), m.optString("url"));
        }
    }
}
