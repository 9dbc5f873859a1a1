package com.telvevel.xiaoying.callbacks;

import android.net.Uri;
import android.view.View;

import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.helpers.message_view.FromImageView;

import java.io.File;

public class ChatItemImageDownloadCallback extends BaseImageDownloadCallback {
    private String fileName;
    private FromImageView fromImageView;
    private FromImageView.ViewHolder viewHolder;

    public ChatItemImageDownloadCallback(String fn, FromImageView fiv, FromImageView.ViewHolder vh) {
        fileName = fn;
        fromImageView = fiv;
        viewHolder = vh;
    }
    @Override
    protected void processSuccess(File result) {
        if (result != null) {
            // The downloaded file is moved to the files path under the given name before display,
            // so the view loads it from its final location.
            String path = Constants.buildFilesPath() + fileName;
            File file = new File(path);
            // The return value of renameTo is not checked; if the move fails, the view is still
            // pointed at the target path.
            result.renameTo(file);
            if (isShown()) viewHolder.contentView.setImageURI(Uri.fromFile(file));
        } else processFail();
    }

    /** Whether the row still shows this picture, and not another message's after recycling. */
    private boolean isShown() {
        return fileName.equals(viewHolder.contentView.getTag());
    }

    @Override
    protected void processFail() {
        if (!isShown()) return;
        // The label text means "download failed"; it is made visible because it is hidden by
        // default.
        viewHolder.tvDownload.setText("下载失败");
        viewHolder.tvDownload.setVisibility(View.VISIBLE);
    }

    @Override
    protected void processFinish() {
        // Runs after success or error, so the cover is removed on both paths; a row that another
        // message has taken hid it when it was bound again.
        if (isShown()) fromImageView.hideCover(viewHolder);
    }

    @Override
    protected void processStart() {
        if (isShown()) fromImageView.showCover(viewHolder);
    }
}
