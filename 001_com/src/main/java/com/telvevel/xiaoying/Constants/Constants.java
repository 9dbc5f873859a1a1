package com.telvevel.xiaoying.Constants;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.Music;
import com.telvevel.xiaoying.Utils.SdCardUtils;

import java.io.File;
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
        MusicMap.put(0, new Music(1, "Morning Drive", "小影 DJ", "3:12", "dj_music_0.mp3"));
        MusicMap.put(1, new Music(1, "City Lights", "小影 DJ", "2:58", "dj_music_1.mp3"));
        MusicMap.put(2, new Music(1, "Summer Breeze", "小影 DJ", "3:40", "dj_music_2.mp3"));
        MusicMap.put(3, new Music(1, "Night Walk", "小影 DJ", "3:25", "dj_music_3.mp3"));
    }

    private static String buildPath(String name) {
        String root = SdCardUtils.getSdCardPath();
        if (root == null) {
            root = AppApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        }
        File dir = new File(root + "xiaoying" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String buildFilesPath() {
        return buildPath("files");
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
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
    }

    /** The bitmap scaled to the given width, keeping its proportions. */
    public static Bitmap zoom(Bitmap bitmap, int width) {
        float scale = (float) width / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
