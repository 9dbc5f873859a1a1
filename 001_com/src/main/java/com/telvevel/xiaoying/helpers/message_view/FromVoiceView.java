/*
 * Bot voice bubble: its width follows the clip length, a label shows the seconds, and a tap plays
 * the message's voice file through MediaManager. The icon that is animating is tracked in
 * MainPageActivity's static animView, so the bubble that played last is handed to playVoiceAnim
 * before this one takes its place. When playback completes, the icon goes back to its still frame.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.RecordBtn.MediaManager;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

/**
 * Voice replies of the bot; a tap plays the file kept with the message.
 */
public class FromVoiceView extends BaseMessageView {
    public FromVoiceView(Context context) {
        super(context);
        // Runs once per instance, before any getView.
        getMinMaxItemWidth();
    }

    @Override
    public View getView(View convertView, final ChatMessage chatMessage, int pos) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_from_chat_voice_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            // The side tag is set only at inflation, so recycled rows keep it.
            viewHolder.animView.setTag(ANIM_VIEW_LEFT);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);
        setVoiceItemLength(viewHolder.contentContainer, chatMessage.getVoice_length());
        // For example, a length of 5 shows 5 followed by two single quotes.
        viewHolder.voiceLength.setText(String.valueOf(chatMessage.getVoice_length()) + "''");
        // Reset on every bind so a recycled row starts from the still frame, whatever state it was
        // left in.
        viewHolder.animView.setBackgroundResource(R.drawable.chat_rec_shadow_voice_3);
        // Captured in a final local so the click listener can pass this row to playVoiceAnim.
        final View row = convertView;
        viewHolder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous static animView is passed first, and then the static is pointed at
                // this row's icon, in that order.
                playVoiceAnim(MainPageActivity.animView, row);
                MainPageActivity.animView = viewHolder.animView;
                MediaManager.playSound(chatMessage.getVoice(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Resets only this holder's icon, the one captured when the listener was
                        // bound.
                        viewHolder.animView.setBackgroundResource(R.drawable.chat_rec_shadow_voice_3);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Fields are filled once by findView and kept in the row's tag.
     */
    static class ViewHolder extends BaseViewHolder {
        TextView timeView;
        ImageView headView;
        ImageView animView;
        TextView voiceLength;
        RelativeLayout contentContainer;

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            animView = (ImageView) v.findViewById(R.id.animView);
            voiceLength = (TextView) v.findViewById(R.id.voiceLength);
            contentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
        }
    }
}
