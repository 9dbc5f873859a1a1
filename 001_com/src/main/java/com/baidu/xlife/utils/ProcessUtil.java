/*
 * Finds the current process's name by matching its pid against the running app processes that
 * ActivityManager reports.
 */
package com.baidu.xlife.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

public class ProcessUtil {

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String ret = null;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo appProcess : manager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				ret = appProcess.processName;
				break;
			}
		}
		// Stays null when no listed process has this pid.
		return ret;
	}
}
