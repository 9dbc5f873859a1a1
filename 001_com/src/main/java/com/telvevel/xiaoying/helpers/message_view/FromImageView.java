/*
 * Builds the chat row for a picture the bot sent. It inflates a row or reuses a recycled one, tags
 * the image view with the picture's file name, and then either decodes a copy already on disk or
 * starts an HTTP download. The download's callback receives that file name, this view and the
 * row's holder. A URL starting with "http" is looked for under Constants.buildFilesPath() by its
 * last path segment, and any other URL is read as a local path. showCover and hideCover switch the
 * row's overlay, which every bind hides first.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.callbacks.ChatItemImageDownloadCallback;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Pictures sent by the bot: a local copy is shown at once, a remote one is downloaded first.
 */
public class FromImageView extends BaseMessageView {
    public FromImageView(Context context) {
        super(context);
    }

    /**
     * The head click listener is set only when a row is inflated, because it stays with the view
     * through recycling; everything that depends on the message is set again on every call.
     */
    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_from_chat_image_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);
        // The download label and the overlay are reset on each bind, since a recycled row may
        // still show them for the message it held before.
        viewHolder.tvDownload.setVisibility(View.GONE);
        hideCover(viewHolder);
        String url = chatMessage.getImageUrl();
        // File.getName keeps what follows the last slash, so a URL ending in /img/42.jpg gives
        // 42.jpg; two URLs with the same last segment share one file on disk.
        String fileName = new File(url).getName();
        // a recycled row drops the last message's picture; a download shows only in the row that still holds its file
        viewHolder.contentView.setImageDrawable(null);
        viewHolder.contentView.setTag(fileName);
        // For "http" URLs the cached copy is looked up, for example files path plus 42.jpg; any
        // other value is taken as the picture's own path.
        File local = url.startsWith("http") ? new File(Constants.buildFilesPath() + fileName) : new File(url);
        if (local.exists()) {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
            // view empty.
            viewHolder.contentView.setImageBitmap(BitmapFactory.decodeFile(local.getPath()));
        } else if (url.startsWith("http")) {
            RequestParams params = new RequestParams(url);
            // Connect timeout is in milliseconds: 60000 is one minute.
            params.setConnectTimeout(60000);
            x.http().get(params, new ChatItemImageDownloadCallback(fileName, this, viewHolder));
        }
        // Set on every bind so the listener holds this message and not the one the recycled row
        // showed earlier.
        setImageContentClickListener(viewHolder.contentContainer, chatMessage);
        return convertView;
    }

    public void showCover(ViewHolder vh) {
        vh.cover.setVisibility(View.VISIBLE);
    }

    public void hideCover(ViewHolder vh) {
        vh.cover.setVisibility(View.GONE);
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and stored as the row's
     * tag.
     */
    public static class ViewHolder extends BaseViewHolder {
        TextView timeView;
        ImageView headView;
        public ImageView contentView;
        public TextView tvDownload;
        View cover;
        RelativeLayout contentContainer;

        @Override
        public void findView(View v) {
            // Each id must exist in the inflated layout with the cast type, or the lookup gives
            // null or the cast throws.
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            contentView = (ImageView) v.findViewById(R.id.contentView);
            tvDownload = (TextView) v.findViewById(R.id.tv_download);
            cover = v.findViewById(R.id.cover);
            contentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
        }
    }
}
