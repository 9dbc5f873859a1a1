/*
 * Pairs the permissions an API must have with those it can do without. The arrays are stored as
 * given, and either one may be null.
 */
package com.baidu.xlife.movieplugin.permission;

class PermissionRequirement {

    private String[] requiredPermissions, optionalPermissions;

    public PermissionRequirement(String[] requiredPermissions, String[] optionalPermissions) {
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
