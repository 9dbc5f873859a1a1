/*
 * Permission checker that asks Context.checkSelfPermission, available from API 23, and reports
 * true only for PERMISSION_GRANTED.
 */
package com.baidu.xlife.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

final class SelfPermissionChecker implements PermissionUtil.PermissionChecker {
	@TargetApi(23)
	@Override
	public boolean hasPermission(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
