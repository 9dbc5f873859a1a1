/*
 * Marks location as optional for the showView API, so a denial warns the caller but never blocks
 * the call.
 */
package com.baidu.xlife.movieplugin.permission;

import android.Manifest;

public class ShowViewPermissionHelper extends AbstractPermissionHelper {

    private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};


    @Override
    public void registerPermissions() {
        // The "showView" key matches when it is the api name, or the plugin name, in
        // checkPermissions.
        addRequirement("showView", null, locationPermissions);
    }
}
