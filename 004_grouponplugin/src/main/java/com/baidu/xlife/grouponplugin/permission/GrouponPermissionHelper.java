/*
 * Gives the groupon home page action fine location as an optional permission with no required
 * ones; the second registration replaces the first with the same values.
 */
package com.baidu.xlife.grouponplugin.permission;

import android.Manifest;

import com.baidu.xlife.grouponplugin.GrouponConfigConstant;

public class GrouponPermissionHelper extends AbstractPermissionHelper {

    @Override
    public void initPermissions() {
        registerPermission(GrouponConfigConstant.ACTION_SHOW_GROUPON_HOME_PAGE, null,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
        registerPermission(GrouponConfigConstant.ACTION_SHOW_GROUPON_HOME_PAGE, null,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
    }

}
