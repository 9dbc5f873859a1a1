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
            viewHolder.contentView.setImageURI(Uri.fromFile(file));
        } else processFail();
    }

    @Override
    protected void processFail() {
        // The label text means "download failed"; it is made visible because it is hidden by
        // default.
        viewHolder.tvDownload.setText("下载失败");
        viewHolder.tvDownload.setVisibility(View.VISIBLE);
    }

    @Override
    protected void processFinish() {
        // Runs after success or error, so the cover is removed on both paths.
        fromImageView.hideCover(viewHolder);
    }

    @Override
    protected void processStart() {
        fromImageView.showCover(viewHolder);
    }
}
