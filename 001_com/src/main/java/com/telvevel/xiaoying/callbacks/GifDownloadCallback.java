/*
 * Download hooks for an animated picture in a chat row: a cover is shown while it loads, the
 * finished file is moved to its name under the files path and handed to the row's Fresco view, and
 * a failure text is shown on error.
 */
package com.telvevel.xiaoying.callbacks;

import android.net.Uri;
import android.view.View;

import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Utils.FrescoUtils;
import com.telvevel.xiaoying.helpers.message_view.FromGifView;

import java.io.File;

public class GifDownloadCallback extends BaseImageDownloadCallback {
    private String fileName;
    private FromGifView fromGifView;
    private FromGifView.ViewHolder viewHolder;

    public GifDownloadCallback(String fn, FromGifView fgv, FromGifView.ViewHolder vh) {
        fileName = fn;
        fromGifView = fgv;
        viewHolder = vh;
    }

    @Override
    protected void processSuccess(File result) {
        // A null result is treated as a failure, so the failure text appears even though the
        // library reported success.
        if (result != null) {
            String path = Constants.buildFilesPath() + fileName;
            File file = new File(path);
            result.renameTo(file);
            Uri uri = Uri.fromFile(file);
            viewHolder.contentView.setController(FrescoUtils.buildController(
                    uri,
                    viewHolder.contentView.getController()));
        } else
            processFail();
    }

    @Override
    protected void processFail() {
        viewHolder.tvDownload.setText("下载失败");
        viewHolder.tvDownload.setVisibility(View.VISIBLE);
    }

    @Override
    protected void processFinish() {
        fromGifView.hideCover(viewHolder);
    }

    @Override
    protected void processStart() {
        fromGifView.showCover(viewHolder);
    }
}
