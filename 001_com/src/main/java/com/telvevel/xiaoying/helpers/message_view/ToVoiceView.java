/*
 * Builds the chat row for a voice message the user sent. The constructor fetches the item width
 * bounds once, and each bind sizes the bubble from the voice length, shows the length in seconds
 * and picks either a still icon or the running playback animation. The holder tags its animation
 * view as the right-hand one.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

public class ToVoiceView extends BaseMessageView {
    public ToVoiceView(Context context) {
        super(context);
        // Called at construction so the width bounds are ready before setVoiceItemLength runs in
        // getView.
        getMinMaxItemWidth();
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.adapter_to_chat_voice_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            getUserHeadImage(viewHolder.headView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Bubble width follows the voice length, so longer recordings get a wider bubble within
        // the fetched bounds.
        setVoiceItemLength(viewHolder.cotentContainer, chatMessage.getVoice_length());
        shouldShowTimeTag(chatMessage,viewHolder.timeView,pos);
        viewHolder.lvView.setImageDrawable(null);
        // A length of 5 is shown as "5''".
        viewHolder.voiceLength.setText(String.valueOf(chatMessage.getVoice_length()) + "''");
        // A row that is not playing gets the still frame, which also resets a recycled row that
        // was animating; a playing row has its animation view passed to playVoiceAnim together
        // with MainPageActivity's shared animView.
        if(!chatMessage.isPlayingVoice()){
            viewHolder.animView.setBackgroundResource(R.drawable.chat_rec_user_voice_3);
        } else {
            playVoiceAnim(MainPageActivity.animView, viewHolder.animView);
        }
        if(chatMessage.getState() == 528){
            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIndicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder extends BaseViewHolder{
        TextView timeView;
        ImageView headView;
        ImageView contentView;
        ImageView animView;
        ImageView lvView;
        TextView voiceLength;
        RelativeLayout cotentContainer;
        ImageView errorView;
        ImageView statusIndicator;

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            animView = (ImageView) v.findViewById(R.id.animView);
            lvView = (ImageView) v.findViewById(R.id.user_lv);
            // The tag ANIM_VIEW_RIGHT marks this animation view as the outgoing side's.
            animView.setTag(ANIM_VIEW_RIGHT);
            cotentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
            voiceLength = (TextView) v.findViewById(R.id.voiceLength);
            statusIndicator = (ImageView) v.findViewById(R.id.status_indicator);
        }
    }
}
