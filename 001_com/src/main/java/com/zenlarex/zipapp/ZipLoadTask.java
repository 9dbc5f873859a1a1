/*
 * Runnable that downloads one zip app from url into dir. The result comes back through a
 * ZipDownloadListener built on this task. The fields are final and kept on the task so the
 * listener can read the request, bizId, token, extra and callback once the download ends.
 */
package com.zenlarex.zipapp;

import com.taobao.downloader.Downloader;

import java.io.File;

/**
 * Downloads one zip app into a folder and hands the result to its callback (through ZipDownloadListener):
 * the zip's stream, or null when the download failed.
 */
public class ZipLoadTask implements Runnable {
    final String url;
    final File dir;
    final String zipName;
    final String bizId;
    final int token;
    final Object extra;
    final ZipLoadCallback zipLoadCallback;

    public ZipLoadTask(String url, File dir, String zipName, String bizId, int token, Object extra, ZipLoadCallback callback) {
        this.url = url;
        this.dir = dir;
        this.zipName = zipName;
        this.bizId = bizId;
        this.token = token;
        this.extra = extra;
        this.zipLoadCallback = callback;
    }

    @Override
    public void run() {
        // The .zip suffix is appended here, so zipName is expected without it; a name already
        // ending in .zip is saved with the suffix twice.
        Downloader.download(url, dir, zipName + ".zip", new ZipDownloadListener(this));
    }
}
