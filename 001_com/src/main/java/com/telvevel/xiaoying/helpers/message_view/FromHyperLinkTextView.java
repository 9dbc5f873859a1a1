/*
 * Parses the message as JSON and shows its content as a plain row, followed by a link row when a
 * link object is present.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import org.json.JSONObject;

/**
 * A text followed by a link (HyperLinkModel: content, link{url,text}).
 */
public class FromHyperLinkTextView extends FromCardView {
    public FromHyperLinkTextView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        JSONObject model = new JSONObject(chatMessage.getMsg());
        addRow(viewHolder, model.optString("content"), null);
        JSONObject link = model.optJSONObject("link");
        // optJSONObject gives null when link is missing or is not an object, which leaves only the
        // text row. A link with no url becomes a plain row.
        if (link != null) {
            addRow(viewHolder, link.optString("text"), link.optString("url"));
        }
    }
}
