/*
 * Renders a music card sent by the assistant from a message string holding four fields split by
 * ",,". The layout is inflated once and its holder kept in the tag. Each bind fills artist, name,
 * logo and time, picks a play or pause icon from the message's playing flag, and wires the button
 * to the main page's music function with that message.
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

public class XiamiMusicView extends BaseMessageView{
    public XiamiMusicView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, final ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_xiami_music,null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Message format: artist,,name,,logo url,,time
        String[] msgs = chatMessage.getMsg().split(",,");
        // Anything other than exactly four parts returns the row unbound. Java's split drops
        // trailing empty strings, so "A,,B,,C,," gives three parts and is rejected, while
        // "A,,B,,logo,,3:45" gives four.
        if(msgs == null || msgs.length != 4) {
            return convertView;
        }
        // The head image is set on every bind so it follows the current role.
        viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        viewHolder.artistView.setText(msgs[0]);
        viewHolder.nameView.setText(msgs[1]);
        // The third field is parsed as a URI and loaded by the Fresco drawee.
        viewHolder.logoView.setImageURI(Uri.parse(msgs[2]));
        viewHolder.timeView.setText(msgs[3]);
        // The icon reflects the current playing flag on each bind, so a recycled row shows the
        // right state.
        if(chatMessage.isPlayingVoice()) {
            viewHolder.btView.setImageResource(R.drawable.ic_music_pause);
        } else {
            viewHolder.btView.setImageResource(R.drawable.ic_music_play);
        }
        // A new listener is attached each bind and captures the final chatMessage, so a recycled
        // row plays its current message, not an earlier one.
        viewHolder.btView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageActivity.getMusicFunction().xiaoYingPlayMusic(chatMessage);
            }
        });
        return convertView;
    }

    static class ViewHolder extends BaseViewHolder {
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
            timeView = (TextView)v.findViewById(R.id.xiami_music_time);
            btView = (ImageView)v.findViewById(R.id.xiami_music_play_bt);
        }
    }
}
