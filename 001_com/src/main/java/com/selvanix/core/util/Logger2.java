/*
 * A static logging switch shared by the whole process, with every method dropping its message
 * while the switch is off.
 */
package com.selvanix.core.util;

import android.util.Log;

/** The SDK's log, off until enableLog(true). */
public class Logger2 {
	private static final String TAG = "MusicSDK";
	private static boolean enabled = false;

	public static void enableLog(boolean enable) {
		enabled = enable;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		if (enabled) Log.d(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		if (enabled) Log.v(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (enabled) Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (enabled) Log.e(TAG, String.valueOf(msg));
	}
}
