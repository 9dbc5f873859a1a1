/*
 * Thin wrappers over the platform log: the debug switch is read from the container's own tag,
 * while w and e log under the caller's tag.
 */
package android.taobao.windvane.log;

import android.util.Log;

/** The web container's log. */
public class LogUtil {
	private static final String TAG = "WebContainer";

	/** true when the container's debug log is on (log.tag.WebContainer) */
	public static boolean getLogStatus() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
