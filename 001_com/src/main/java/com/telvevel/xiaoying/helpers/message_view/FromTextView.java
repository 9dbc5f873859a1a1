/*
 * Text bubble for bot messages. It inflates a row or reuses one through its holder, sets the
 * avatar and time tag, shows the message text and attaches a long-click handler that carries that
 * text.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

/**
 * Text messages sent by the bot.
 */
public class FromTextView extends BaseMessageView {
    public FromTextView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_from_chat_msg_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            // Set once at inflation because the listener does not depend on the message; recycled
            // rows keep it.
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar is read on every bind rather than at inflation, so a recycled row shows the
        // current role.
        viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);
        viewHolder.contentView.setText(chatMessage.getMsg());
        // Rebound on every bind so the handler holds this row's text, not the text of the message
        // that first used the view.
        setChatContentLongClickListener(viewHolder.contentContainer, chatMessage.getMsg());
        return convertView;
    }

    /**
     * Fields are filled once by findView and kept in the row's tag.
     */
    public static class ViewHolder extends BaseViewHolder {
        TextView timeView;
        TextView contentView;
        ImageView headView;
        RelativeLayout contentContainer;

        public ViewHolder() {
        }

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            contentView = (TextView) v.findViewById(R.id.contentView);
            contentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
        }
    }
}
