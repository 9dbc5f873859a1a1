/*
 * Renders a chat message as a row of selectable cards by handing the row view, the message, its
 * position and this view itself to a new ItemSelectHelper, which builds and returns the row.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;

import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.helpers.ItemSelectHelper;

/**
 * A row of cards to pick from (songs, reminders, shops, robots, backgrounds).
 */
public class ItemSelectView extends BaseMessageView {
    public ItemSelectView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        return new ItemSelectHelper(context).processItemSelect(convertView, chatMessage, pos, this);
    }
}
