/*
 * Typed get and save helpers over named SharedPreferences files; every call opens its file with
 * MODE_MULTI_PROCESS. Getters fall back to an empty string, false or 0 unless a default is given.
 * Savers commit synchronously and discard whether the write succeeded.
 */
package com.baidu.xlife.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，engine进程和xlife_web进程共用同一份数据
 */
public class ShareprefrenceUtil {

    /**
     * The deprecation warning for MODE_MULTI_PROCESS is suppressed here; the flag asks the
     * platform to reload the file when another process has changed it.
     */
    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String name, String key) {
        return getString(context, name, key, "");
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static void saveString(Context context, String name, String key, String value) {
        // commit writes to disk on the calling thread and blocks until it is done; its boolean
        // result is dropped.
        prefs(context, name).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String name, String key) {
        return prefs(context, name).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String name, String key) {
        return getLong(context, name, key, 0L);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static void saveLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).commit();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static void saveInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).commit();
    }
}
