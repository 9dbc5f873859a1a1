package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for xUtils' ImageManager: bind() loads a picture (URL or local path) on a worker thread and
 * shows it in the view; loadFile() downloads a URL to a cache file and hands it to the callback.
 */
public class ImageManager {

    public void bind(final ImageView view, final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        HttpManager.WORKERS.execute(() -> {
            try {
                File file = url.startsWith("http") ? download(url) : new File(url);
                // Each call decodes the whole file at full size and keeps no bitmap cache, while
                // xUtils' image loader caches bitmaps and sizes them to the view.
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    main.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** options: xUtils' ImageOptions, unused here (the callers pass null). */
    public Callback.Cancelable loadFile(String url, Object options, Callback.CacheCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(HttpManager.cacheDir(), "img_" + UUID.randomUUID()).getPath());
        return x.http().get(params, callback);
    }

    private static File download(String url) throws Exception {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(HttpManager.cacheDir(), "img_" + Integer.toHexString(url.hashCode())).getPath());
        return (File) HttpManager.execute("GET", params, File.class, null);
    }
}
