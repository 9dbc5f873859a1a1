/*
 * Returns the device's wall-clock time in milliseconds, unadjusted.
 */
package com.selvanix.core.utils;

public class SyncClock {
	/** The time the token expiry is checked against. */
	public static long getCurrentSyncMills() {
		return System.currentTimeMillis();
	}
}
