/*
 * Shows the raw message text as a single plain, untitled row, with no parsing.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

/**
 * A horoscope of the coming days from the bot.
 */
public class FromRecentStarView extends FromCardView {
    public FromRecentStarView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        addRow(viewHolder, chatMessage.getMsg(), null);
    }
}
