package com.taobao.downloader;

import com.taobao.downloader.request.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the downloader SDK (not served): fetches one URL into a file of the given folder on the
 * calling thread, reporting progress, the file or the error, then the end.
 */
public class Downloader {
    public static void download(String url, File dir, String fileName, DownloadListener listener) {
        listener.onDownloadStateChange(url, true);
        File file = new File(dir, fileName);
        boolean ok = false;
        try {
            URLConnection connection = new URL(url).openConnection();
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                listener.onDownloadError(url, code, "http status " + code);
            } else {
                long total = connection.getContentLengthLong();
                dir.mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            listener.onDownloadProgress((int) (done * 100 / total));
                        }
                    }
                }
                ok = true;
                listener.onDownloadFinish(url, file.getPath());
            }
        } catch (Exception e) {
            listener.onDownloadError(url, -1, String.valueOf(e.getMessage()));
        }
        listener.onDownloadStateChange(url, false);
        listener.onFinish(ok);
    }
}
