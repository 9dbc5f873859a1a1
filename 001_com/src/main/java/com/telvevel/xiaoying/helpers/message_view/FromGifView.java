/*
 * Shows the bot's animated picture in a Fresco drawee. The image url is mapped to a file: a remote
 * url to a file of the same name under the files path, anything else to itself as a path. An
 * existing file is shown at once. Otherwise a remote url is fetched with xUtils, and
 * GifDownloadCallback is given the file name, this view and the holder.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.FrescoUtils;
import com.telvevel.xiaoying.callbacks.GifDownloadCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Animated pictures sent by the bot, played once downloaded.
 */
public class FromGifView extends BaseMessageView {
    public FromGifView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_from_chat_gif_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);
        // Hidden on every bind so a recycled row never keeps the label from an earlier message.
        viewHolder.tvDownload.setVisibility(View.GONE);
        String url = chatMessage.getImageUrl();
        // Only the last path segment is kept; for example, a url ending in /a/b.gif gives b.gif.
        // Two urls that end in the same name therefore map to one cached file.
        String fileName = new File(url).getName();
        // A url that does not start with http is taken to be a file path already.
        File local = url.startsWith("http") ? new File(Constants.buildFilesPath() + fileName) : new File(url);
        if (local.exists()) {
            viewHolder.contentView.setController(FrescoUtils.buildController(Uri.fromFile(local),
                    viewHolder.contentView.getController()));
        } else if (url.startsWith("http")) {
            RequestParams params = new RequestParams(url);
            // 60000 ms, one minute, to open the connection.
            params.setConnectTimeout(60000);
            // A new get starts on each bind for as long as the file does not yet exist.
            x.http().get(params, new GifDownloadCallback(fileName, this, viewHolder));
        }
        return convertView;
    }

    /**
     * The overlay toggles are public, like the holder's contentView and tvDownload, so code
     * outside this class can reach them.
     */
    public void showCover(ViewHolder vh) {
        vh.cover.setVisibility(View.VISIBLE);
    }

    public void hideCover(ViewHolder vh) {
        vh.cover.setVisibility(View.GONE);
    }

    /**
     * contentView and tvDownload are public; the other fields are package-private.
     */
    public static class ViewHolder extends BaseViewHolder {
        TextView timeView;
        ImageView headView;
        public SimpleDraweeView contentView;
        public TextView tvDownload;
        View cover;
        RelativeLayout contentContainer;

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            contentView = (SimpleDraweeView) v.findViewById(R.id.gifView);
            tvDownload = (TextView) v.findViewById(R.id.tv_download);
            cover = v.findViewById(R.id.cover);
            contentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
        }
    }
}
