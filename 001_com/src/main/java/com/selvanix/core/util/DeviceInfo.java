/*
 * Returns a stable id for the device. It is the system's Android id when that is non-empty, or
 * else a random 32-character hex id that is made once and reused from private preferences.
 */
package com.selvanix.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {
	/** The Android id, or else an id made once and kept in the app's preferences. */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("boas_device", 0);
		id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is on disk before it is returned.
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
