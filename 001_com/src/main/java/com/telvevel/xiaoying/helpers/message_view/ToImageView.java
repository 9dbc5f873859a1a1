/*
 * Builds the chat row for an image the user sent. getView inflates the outgoing image layout once
 * and keeps the holder in the view's tag. On every bind it loads the image from a local file or a
 * web address, attaches the click handler, decides the time tag and shows or hides the status
 * indicator from the message state.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

import java.io.File;

import org.xutils.x;

public class ToImageView extends BaseMessageView {
    public ToImageView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_to_chat_image_layout,null);
            viewHolder.findView(convertView);
            // The user's head image is loaded only when the row is first inflated; recycled rows
            // keep the one already set.
            getUserHeadImage(viewHolder.headView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A local file that exists takes priority; otherwise a path starting with "http" is handed
        // to the xUtils image loader. If neither holds, the image view is left untouched.
        File toimageName = new File(chatMessage.getImageUrl());
        if(toimageName.exists()){
            viewHolder.contentView.setImageURI(Uri.parse("file:///" + toimageName.toString()));
        } else if(chatMessage.getImageUrl().startsWith("http")) {
            x.image().bind(viewHolder.contentView, chatMessage.getImageUrl());
        }
        // Set on every bind so the click refers to the message now shown, not the one the recycled
        // row last held.
        setImageContentClickListener(viewHolder.contentContainer, chatMessage);
        shouldShowTimeTag(chatMessage,viewHolder.timeView,pos);
        // Both branches set visibility, so a recycled row never carries over the indicator state
        // of its previous message.
        if(chatMessage.getState() == 528){
            viewHolder.statusIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIndicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder extends BaseViewHolder{
        TextView timeView;
        ImageView contentView;
        ImageView headView;
        RelativeLayout contentContainer;
        ImageView statusIndicator;

        @Override
        public void findView(View v) {
            contentView = (ImageView) v.findViewById(R.id.contentView);
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            contentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
            statusIndicator = (ImageView) v.findViewById(R.id.status_indicator);
        }
    }
}
