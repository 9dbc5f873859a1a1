/*
 * Renders an audio-book chat message, whose text holds four fields joined by ",,", into a reusable
 * row. The fields fill the artist, name, cover image and time views, and the play button icon
 * follows the message's playing flag. A row's view holder is built once when the row is inflated
 * and is then reused through the view tag. Tapping the play button passes the message to the main
 * page activity's audio book controller.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AudioBookView extends BaseMessageView{

    public AudioBookView(Context context){
        super(context);
    }

    @Override
    public View getView(View convertView, final ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        // The head click listener is set only when the row is inflated, because it does not depend
        // on the message and so stays valid when the row is recycled.
        if( convertView == null ){
            convertView = View.inflate(context, R.layout.view_xiami_music, null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String[] msgs = chatMessage.getMsg().split(",,");
        if (msgs != null && msgs.length == 4) {
            viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
            viewHolder.artistView.setText(msgs[0]);
            viewHolder.nameView.setText(msgs[1]);
            viewHolder.logoView.setImageURI(Uri.parse(msgs[2]));
            viewHolder.timeView.setText(msgs[3]);
            // The icon reflects the flag only at bind time, so the row must be bound again before
            // a change in playback state shows.
            if (chatMessage.isPlayingVoice()) {
                viewHolder.btView.setImageResource(R.drawable.ic_music_pause);
            } else {
                viewHolder.btView.setImageResource(R.drawable.ic_music_play);
            }

            // A new listener is set on every bind so that it holds this row's current message
            // rather than the message from an earlier use of the recycled row.
            viewHolder.btView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPageActivity.getAudioBookController().playButtonClick(chatMessage);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the child views that getView fills on every bind, so that findViewById runs only once
     * per inflated row.
     */
    static class ViewHolder extends BaseMessageView.BaseViewHolder{

        ImageView headView;
        SimpleDraweeView logoView;
        TextView nameView;
        TextView artistView;
        TextView timeView;
        ImageView btView;
        @Override
        public void findView(View v) {
            headView = (ImageView) v.findViewById(R.id.headView);
            logoView = (SimpleDraweeView) v.findViewById(R.id.xiami_music_logo);
            nameView = (TextView) v.findViewById(R.id.xiami_music_name);
            artistView = (TextView) v.findViewById(R.id.xiami_music_artist);
            timeView = (TextView) v.findViewById(R.id.xiami_music_time);
            btView = (ImageView) v.findViewById(R.id.xiami_music_play_bt);
        }
    }
}
