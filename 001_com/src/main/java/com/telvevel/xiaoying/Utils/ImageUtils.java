/*
 * Static picture helpers for files and Bitmaps. Decoding scales down by a power of two,
 * imageProcess writes a compressed JPEG copy, and the round and cutout helpers return new bitmaps
 * without changing their input. The two fetchers start an asynchronous xUtils download whose
 * outcome reaches the caller only through ImageDownloadCallback.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** Picture helpers: decoding at a size, compressing, cropping round, and fetching from the server. */
public class ImageUtils {
    private static final int MAX_WIDTH = 1080;

    /** Decodes the file at about the requested size (a power-of-two sample), to save memory. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers both requested sides: a 4000x3000
        // file asked for at 1000x1000 stops at 2, since 4 would give a height of 750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // An unreadable file gives null here.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a compressed copy of the photo (at most 1080 px wide, JPEG quality 80) to the
     * compressed-image folder under the same file name.
     */
    public static void imageProcess(String path, Context context) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) {
            return;
        }
        if (bm.getWidth() > MAX_WIDTH) {
            // Runs only for pictures wider than 1080 px; narrower ones are re-encoded at their own
            // size.
            bm = Constants.zoom(bm, MAX_WIDTH);
        }
        // The copy keeps the source file name even when the source was not a JPEG, and any file
        // already there is overwritten.
        File out = new File(Constants.buildCompressedImagePath() + new File(path).getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            // Write failures are only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    /** The bitmap cropped to its centred square and then to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // For a 300x200 bitmap, size is 200, left is 50 and top is 0, so the middle 200x200 is
        // kept.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle must be drawn before this mode is set: SRC_IN then keeps bitmap pixels only
        // where the circle is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /** A copy of the bitmap with the given rectangle made transparent. */
    public static Bitmap cutoutPic(Bitmap bitmap, int left, int top, int bottom, int right) {
        // The copy is mutable and has an alpha channel, so cleared pixels can become transparent
        // without touching the source.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        // CLEAR zeroes every pixel under the rectangle, whatever the paint colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(out).drawRect(left, top, right, bottom, paint);
        return out;
    }

    /** The bitmap scaled to exactly width x height. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        // Aspect ratio is not kept; filtering smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Downloads baseUrl + id + ".jpg" to the files folder as id + ".jpg". */
    public static void getPicFromRemote(String baseUrl, String id, ImageDownloadCallback callback) {
        // baseUrl and id are joined with no separator added.
        download(baseUrl + id + ".jpg", Constants.buildFilesPath() + id + ".jpg", callback);
    }

    /** Downloads the app picture name from the server's picture folder into the files folder. */
    public static void getPicFromServer(String name, ImageDownloadCallback callback) {
        download(URLConstant.FILE_URL + name, Constants.buildFilesPath() + name, callback);
    }

    /**
     * callback is used without a null check, so it must not be null.
     */
    private static void download(String url, String savePath, final ImageDownloadCallback callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Errors and cancellation both end in fail and success ends in success; onFinished
                // adds nothing.
                callback.success();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.fail();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.fail();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
