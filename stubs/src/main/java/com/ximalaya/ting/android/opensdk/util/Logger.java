package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

/** Stand-in for the Ximalaya SDK's logger (not served by any registry): writes to the Android log. */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
