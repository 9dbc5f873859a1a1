/*
 * Parses the message as JSON and adds the msg text as a plain row, then a link row. The link row's
 * text comes from clickText if present, and from the link itself otherwise.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONObject;

/**
 * A text with a titled link under it (TextAndLink: title, msg, clickText, link).
 */
public class FromTextLinkView extends FromCardView {
    public FromTextLinkView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        JSONObject tl = new JSONObject(chatMessage.getMsg());
        // The title is set only when the key exists; otherwise the card stays untitled.
        if (tl.has("title")) {
            setTitle(viewHolder, tl.optString("title"));
        }
        addRow(viewHolder, tl.optString("msg"), null);
        // When clickText is absent the link itself is the row's text. An absent link leaves this
        // row empty and plain.
        addRow(viewHolder, tl.has("clickText") ? tl.optString("clickText") : tl.optString("link"), tl.optString("link"));
    }
}
