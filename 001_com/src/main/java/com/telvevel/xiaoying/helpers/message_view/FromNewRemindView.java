/*
 * Shows the raw message text as one plain row under a fixed title. There is no parsing step that
 * could fail.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

/**
 * A reminder that has come due.
 */
public class FromNewRemindView extends FromCardView {
    public FromNewRemindView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        setTitle(viewHolder, "提醒");
        addRow(viewHolder, chatMessage.getMsg(), null);
    }
}
