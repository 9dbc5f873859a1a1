/*
 * Names the file after the current second, so two calls within the same second return the same
 * Uri.
 */
package com.telvevel.xiaoying.Utils;

import android.net.Uri;

import com.telvevel.xiaoying.Constants.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Where the camera writes a new photo. */
public class FileUtils {

    /** A new file in the image folder, "IMG_yyyyMMdd_HHmmss.jpg". */
    public static Uri getOutputMediaFileUri() {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The name is appended with no separator, so buildImagePath() must end in one.
        return Uri.fromFile(new File(Constants.buildImagePath() + "IMG_" + stamp + ".jpg"));
    }
}
