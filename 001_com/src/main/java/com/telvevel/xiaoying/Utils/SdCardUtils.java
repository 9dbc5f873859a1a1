/*
 * Checks that external storage is mounted and returns a directory path on it ending in a
 * separator, or null when storage is absent, the directory can't be created, or an error occurs.
 */
package com.telvevel.xiaoying.Utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 判断SdCard
 */
public class SdCardUtils {
    /**
     * 判断是否有SDCard卡
     */
    public static boolean isSdCardExist() {
        return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡的绝对路径
     */
    public static String getSdCardPath() {
        // Stays null unless storage is mounted.
        boolean exist = isSdCardExist();
        String sdpath = null;
        try {
            if (exist) {
                File dir = null;
                if (Build.VERSION.SDK_INT < 19) {//SDK版本小于等于18用此方法创建路径
                    dir = Environment.getExternalStorageDirectory();
                } else {
                    //SDK版本大于等于19用此方法创建路径
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                }
                // mkdir creates only the last directory level; if it fails, null is returned.
                if (!dir.exists()) {
                    if (dir.mkdir()) {
                        sdpath = dir.getAbsolutePath() + File.separator;
                    }
                } else {
                    sdpath = dir.getAbsolutePath() + File.separator;
                }
            }
        }catch (Exception ex){
            sdpath = null;
        }


        return sdpath;
    }
}
