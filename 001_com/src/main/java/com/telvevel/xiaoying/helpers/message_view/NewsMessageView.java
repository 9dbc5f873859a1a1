/*
 * Picks the renderer for a news-pages message from its raw text. Messages containing a quoted cmd
 * key go to NewsHelperOpenApi and all others go to NewsMessageHelper, each given the row view,
 * message, position and this view.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;

import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.helpers.NewsHelperOpenApi;
import com.telvevel.xiaoying.helpers.NewsMessageHelper;

/**
 * News pages: open API replies carry a cmd, the older "[CMD]:" replies don't.
 */
public class NewsMessageView extends BaseMessageView {
    public NewsMessageView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        // This is a plain substring check, not a JSON parse, so that key text appearing anywhere
        // in the message, even inside a value, routes it to the open API helper.
        if (chatMessage.getMsg().contains("\"cmd\"")) {
            return new NewsHelperOpenApi(context).processNewsPagesMsg(convertView, chatMessage, pos, this);
        }
        return new NewsMessageHelper(context).processNewsPagesMsg(convertView, chatMessage, pos, this);
    }
}
