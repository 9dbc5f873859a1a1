/*
 * Lets "showView" run without location access and warns when fine location is denied, since the
 * permission is only optional.
 */
package com.baidu.xlife.permission;

public class LocationPermissionHelper extends AbstractPermissionHelper {

    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    @Override
    public void registerRules() {
        addRule("showView", null, LOCATION_PERMISSIONS);
    }
}
