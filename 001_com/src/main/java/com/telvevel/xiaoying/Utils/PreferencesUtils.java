/*
 * Wraps one private SharedPreferences file. Each setter saves through apply(), so the disk write
 * happens in the background while reads in this process see the new value at once.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file. Missing strings read as "", missing ints as -1.
 */
public class PreferencesUtils {
    private static final String PREFS_NAME = "xiaoying";

    private SharedPreferences sp;

    public PreferencesUtils(Context context) {
        // The application context keeps this object from holding an Activity alive.
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key, and reading a key saved as another
        // type throws ClassCastException.
        return sp.getInt(key, -1);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
