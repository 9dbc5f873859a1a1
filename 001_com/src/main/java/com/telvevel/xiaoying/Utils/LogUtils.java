/*
 * Logging helpers: d, i and e discard their input, so only errLog writes to the Android log. The
 * class also maps one known error text to a numeric code.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;
import android.util.Log;

import com.telvevel.xiaoying.R;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {
    private static final int ENV_SETTING = 0;
    /**
     * Filled lazily, mapping localized error text to a code; only the chat_error string is
     * registered, as 100001.
     */
    public static Map<String, Integer> errMsgs;

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void errLog(String tag, int errno, int position) {
        Log.e(tag, "errno:" + errno +", postion:" + position);
    }

    public static void initErrMsgs(Context context) {
        if (errMsgs == null) {
            errMsgs = new HashMap<>();

            errMsgs.put(context.getResources().getString(R.string.chat_error), 100001);
        }
    }

    /**
     * Fills the map on first use. Any text other than the chat_error string gets null from the
     * map, and unboxing that null to int throws a NullPointerException.
     */
    public static int getErrorNumber(Context context, String errMsg) {
        if (errMsgs == null) { initErrMsgs(context); }
        return errMsgs.get(errMsg);
    }
}
