/*
 * Turns a JSON message with item and point fields into a card that invites friends to a film: the
 * film name goes in the title and its rating in one row.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONObject;

/**
 * A film the user chose, to see with friends.
 */
public class MovieShareView extends FromCardView {
    public MovieShareView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        // Only text that is not a JSON object makes bind throw; a missing item or point key does
        // not.
        JSONObject item = new JSONObject(chatMessage.getMsg());
        setTitle(viewHolder, "一起去看《" + item.optString("item") + "》吧");
        addRow(viewHolder, "评分 " + item.optString("point"), null);
    }
}
