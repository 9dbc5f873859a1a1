/*
 * Reads the medals array from the message and adds one row per country that opens that country's
 * url.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The medal table: one row a country, by rank.
 */
public class FromOlympicView extends FromCardView {
    public FromOlympicView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        JSONArray medals = new JSONObject(chatMessage.getMsg()).getJSONArray("medals");
        for (int i = 0; i < medals.length(); i++) {
            JSONObject m = medals.getJSONObject(i);
            // optInt gives 0 for missing counts. For example, rank 1, country X and medals 2, 3, 1
            // with total 6 give "1  X  金2 银3 铜1 共6".
            addRow(viewHolder, m.optInt("rank") + "  " + m.optString("country") + "  金" + m.optInt("gold_medal")
                    + " 银" + m.optInt("silver_medal") + " 铜" + m.optInt("bronze_medal")
                    + " 共" + m.optInt("total_medal"), m.optString("url"));
        }
    }
}
