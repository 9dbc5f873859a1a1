/*
 * Builds a user-agent string once, from the device's Android release and model.
 */
package com.selvanix.core.util;

import android.os.Build;

public class AppConstants {
	public static final String USER_AGENT = "MusicSDK/2.2.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
}
