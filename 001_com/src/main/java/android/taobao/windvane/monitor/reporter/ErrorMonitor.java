/*
 * Turns an error report into one error-level log line under the ErrorMonitor tag: business id,
 * code name, then the message.
 */
package android.taobao.windvane.monitor.reporter;

import android.taobao.windvane.log.LogUtil;
import android.taobao.windvane.monitor.constants.errors.ErrorCodes;

/** Reports the container's errors to its log, with the business that met them. */
public class ErrorMonitor {
	public static void error(String bizId, ErrorCodes code, String msg) {
		LogUtil.e("ErrorMonitor", bizId + " " + code + ": " + msg);
	}
}
