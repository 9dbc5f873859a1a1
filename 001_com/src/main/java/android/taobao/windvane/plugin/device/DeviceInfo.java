/*
 * Hands the device year-class lookup to the YearClass library for the given context.
 */
package android.taobao.windvane.plugin.device;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;

public class DeviceInfo {
	/** The year the device's memory and processors belong to, or -1 when that is unknown. */
	public static int get(Context context) {
		return YearClass.get(context);
	}
}
