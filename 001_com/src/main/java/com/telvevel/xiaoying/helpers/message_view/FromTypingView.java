/*
 * Typing row with no holder. The layout is inflated once and the avatar is looked up and set on
 * every call. The message and position are not used, so no time tag is shown.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

/**
 * The bot's typing row, shown while a reply is on its way.
 */
public class FromTypingView extends BaseMessageView {
    public FromTypingView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_from_typing_layout, null);
        }
        // findViewById runs on every bind because no holder is stored in the tag.
        ImageView headView = (ImageView) convertView.findViewById(R.id.headView);
        headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        return convertView;
    }
}
