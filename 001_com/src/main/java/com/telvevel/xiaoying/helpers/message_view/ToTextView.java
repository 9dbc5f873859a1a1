/*
 * Builds the chat row for a text message the user sent. The outgoing text layout is inflated once,
 * its holder is stored in the tag, and the head image and its click listener are set only then.
 * Each bind clears the level badge, sets the time tag and text, attaches a long-click handler on
 * the bubble and toggles the status indicator.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

public class ToTextView extends BaseMessageView {
    public ToTextView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.adapter_to_chat_msg_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(userHeadViewListener);
            getUserHeadImage(viewHolder.headView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cleared on every bind so a recycled row shows no level badge.
        viewHolder.lvView.setImageDrawable(null);
        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);

        viewHolder.contentView.setText(chatMessage.getMsg());
        // The long-click handler receives the text read back from the view, so it matches exactly
        // what is displayed.
        setChatContentLongClickListener(viewHolder.contentContainer, viewHolder.contentView.getText().toString());
        // Visibility is set in both branches so recycling cannot leave the previous row's
        // indicator showing.
        if(chatMessage.getState() == 528){
            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIndicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder extends BaseViewHolder{
        TextView timeView;
        TextView contentView;
        ImageView headView;
        ImageView lvView;
        RelativeLayout contentContainer;
        ImageView statusIndicator;

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            lvView = (ImageView)v.findViewById(R.id.user_lv);
            contentView = (TextView) v.findViewById(R.id.contentView);
            contentContainer  = (RelativeLayout) v.findViewById(R.id.content_container);
            statusIndicator = (ImageView) v.findViewById(R.id.status_indicator);
        }
    }
}
