/*
 * Permission checker that answers true for every permission and context.
 */
package com.baidu.xlife.utils;

import android.content.Context;

final class AlwaysGrantedChecker implements PermissionUtil.PermissionChecker {
	@Override
	public boolean hasPermission(Context context, String permission) {
		return true;
	}
}
