/*
 * Builds the app's storage folders under a "xiaoying" directory, on the SD card root when
 * SdCardUtils gives one and in internal storage otherwise. Each builder creates its folder on
 * every call and returns the path with a trailing separator. buildFilesPath also copies bundled
 * assets into place. MusicMap lists the four DJ songs whose files are expected in that folder, and
 * generateFileName and zoom help with naming and scaling saved pictures.
 */
package com.telvevel.xiaoying.Constants;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.Music;
import com.telvevel.xiaoying.Utils.SdCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's folders (each path ends with "/" and is created when asked for), file names and the
 * DJ skill's songs.
 */
public class Constants {

    /** The DJ skill's songs, keys 0 to 3; each file lies in the files folder. */
    public static final Map<Integer, Music> MusicMap = new HashMap<>();

    static {
        // Every entry uses id 1, so the entries are told apart only by their map key.
        MusicMap.put(0, new Music(1, "Morning Drive", "小影 DJ", "3:12", "dj_music_0.wav"));
        MusicMap.put(1, new Music(1, "City Lights", "小影 DJ", "2:58", "dj_music_1.wav"));
        MusicMap.put(2, new Music(1, "Summer Breeze", "小影 DJ", "3:40", "dj_music_2.wav"));
        MusicMap.put(3, new Music(1, "Night Walk", "小影 DJ", "3:25", "dj_music_3.wav"));
    }

    private static String buildPath(String name) {
        // The root is joined to "xiaoying" with no separator in between, which is why the internal
        // fallback appends File.separator itself.
        String root = SdCardUtils.getSdCardPath();
        if (root == null) {
            root = AppApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        }
        File dir = new File(root + "xiaoying" + File.separator + name);
        // The result of mkdirs is not checked, so the path is returned whether or not the folder
        // now exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The files folder; the app's own pictures and sounds (assets/files) are copied into it where missing. */
    public static String buildFilesPath() {
        String path = buildPath("files");
        AssetManager assets = AppApplication.getInstance().getAssets();
        try {
            // Files already on disk are left untouched, so each asset is copied at most once per
            // install.
            for (String name : assets.list("files")) {
                File file = new File(path + name);
                if (!file.exists()) {
                    try (InputStream in = assets.open("files/" + name); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns no more bytes.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error stops the copying, but the path is still returned, possibly with some
            // assets not copied.
            e.printStackTrace();
        }
        return path;
    }

    public static String buildHeadImagePath() {
        return buildPath("head");
    }

    public static String buildDownloadPath() {
        return buildPath("download");
    }

    public static String buildImagePath() {
        return buildPath("image");
    }

    public static String buildCompressedImagePath() {
        return buildPath("compressed");
    }

    public static String buildSplashPath() {
        return buildPath("splash");
    }

    public static String buildVoiceChatPath() {
        return buildPath("voicechat");
    }

    /** A name from the current time, for example "20240102_030405_678.jpg" for ext ".jpg". */
    public static String generateFileName(String ext) {
        // Millisecond precision keeps names from the same second apart, but two calls in the same
        // millisecond give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
    }

    /** The bitmap scaled to the given width, keeping its proportions. */
    public static Bitmap zoom(Bitmap bitmap, int width) {
        // The same factor is used on both axes. Width 300 on a 600x400 bitmap gives a scale of 0.5
        // and a 300x200 result, with filtering turned on by the final true.
        float scale = (float) width / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
