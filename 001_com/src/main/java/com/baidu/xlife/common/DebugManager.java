/*
 * Holds the process-wide debug and offline flags and an optional Bundle of debug values, all in
 * static fields. init(context, bundle) takes the flags from the bundle and persists them to
 * preferences, while init(context) restores them from preferences, so a plain start reuses what
 * the last bundle-based start saved. The typed getters read strings from the bundle and fall back
 * to their defaults when the bundle is absent or a value fails to parse.
 */
package com.baidu.xlife.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.utils.ShareprefrenceUtil;
import com.baidu.xlife.utils.log.LoggerFactory;

public class DebugManager {

    /**
     * Stays null until init is given a non-null Bundle. While it is null, every getter returns its
     * default or null.
     */
    private static Bundle debugValues = null;

    private static boolean debug = false;

    private static boolean offline = false;

    /**
     * Only tears down the logger. The flags and the debug bundle keep their values.
     */
    public static void destroy() {
        LoggerFactory.destory();
    }

    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        // Once a bundle exists, the default is ignored. A missing key gives parseBoolean(null),
        // which is false.
        return getDebugValueMap() != null ? Boolean.parseBoolean(getString(name)) : defaultValue;
    }

    public static Bundle getDebugValueMap() {
        return debugValues;
    }

    public static int getInt(String name) {
        return getInt(name, -1);
    }

    /**
     * Failures fall back to the default. With "12" the result is 12; with "abc" or an empty value
     * it is the default, because the parse exception is swallowed.
     */
    public static int getInt(String name, int defaultValue) {
        int result = defaultValue;
        try {
            if (getDebugValueMap() != null) {
                String value = getString(name);
                if (!TextUtils.isEmpty(value)) {
                    result = Integer.parseInt(value);
                }
            }
        } catch (Exception ignore) {

        }
        return result;
    }
    
    /**
     * The radix sets how the text is read. With "ff" and radix 16 the result is 255. With radix
     * 10, "ff" throws and the default is returned.
     */
    public static long getLong(String name,int radix, long defaultValue) {
        long result = defaultValue;
        try {
            if (getDebugValueMap() != null) {
                String value = getString(name);
                if (!TextUtils.isEmpty(value)) {
                    result = Long.parseLong(value, radix);
                }
            }
        } catch (Exception ignore) {

        }
        return result;
    }
    public static long getLong(String name, long defaultValue) {
       return getLong(name, 10, defaultValue);
    }

    public static String getString(String name) {
        return debugValues != null ? debugValues.getString(name) : null;
    }

    public static void init(Context context) {
        debug = ShareprefrenceUtil.getBoolean(context, Constant.XLIFE, "debug");
        offline = ShareprefrenceUtil.getBoolean(context, Constant.XLIFE, "offline");
        LoggerFactory.init(context, false);
    }

    /**
     * A null bundle keeps any earlier map. If there was none, debug and offline both become false,
     * and that false is written to preferences, overwriting earlier saved flags.
     */
    public static void init(Context context, Bundle debugValueMap) {
        if (debugValueMap != null) {
            debugValues = debugValueMap;
        }
        debug = getBoolean("debug");
        offline = getBoolean("offline");
        LoggerFactory.init(context, true);
        ShareprefrenceUtil.saveBoolean(context, Constant.XLIFE, "debug", debug);
        ShareprefrenceUtil.saveBoolean(context, Constant.XLIFE, "offline", offline);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isOffLine() {
        return offline;
    }

}
