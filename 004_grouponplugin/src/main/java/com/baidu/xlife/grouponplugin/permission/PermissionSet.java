/*
 * Holds the required and optional permission arrays for one action, as passed to the constructor;
 * AbstractPermissionHelper checks each list separately.
 */
package com.baidu.xlife.grouponplugin.permission;

class PermissionSet {

    private String[] requiredPermissions;

    private String[] optionalPermissions;

    public PermissionSet(String[] requiredPermissions, String[] optionalPermissions) {
        this.requiredPermissions = requiredPermissions;
        this.optionalPermissions = optionalPermissions;
    }

    public String[] getRequiredPermissions() {
        return requiredPermissions;
    }

    public String[] getOptionalPermissions() {
        return optionalPermissions;
    }

}
