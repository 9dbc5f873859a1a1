/*
 * Parses the message as JSON, uses item as the card's title and adds a single score row taken from
 * point.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONObject;

/**
 * A recommended film: its name and score.
 */
public class FromMovieRecommendView extends FromCardView {
    public FromMovieRecommendView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        JSONObject item = new JSONObject(chatMessage.getMsg());
        setTitle(viewHolder, item.optString("item"));
        // Missing keys give empty strings; for example, with no point key the row reads 评分
        // followed by a space.
        addRow(viewHolder, "评分 " + item.optString("point"), null);
    }
}
