/*
 * Message view for GIF messages sent by the user; its holder declares a time label, a Fresco
 * drawee for the content, a head image and a level image, and getView hands back the view it is
 * given.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.xiaoying.Models.ChatMessage;
import com.facebook.drawee.view.SimpleDraweeView;

public class ToGifView extends BaseMessageView {
    public ToGifView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        return convertView;
    }

    static class ViewHolder extends BaseViewHolder{
        TextView timeView;
        SimpleDraweeView contentView;
        ImageView headView;
        ImageView lvView;

        @Override
        public void findView(View v) {
        }

    }
}
