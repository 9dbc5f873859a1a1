/*
 * Holds the required and optional permission lists for one action. The arrays are stored and
 * returned as passed, without copying, so null reaches the checks unchanged.
 */
package com.baidu.xlife.permission;

/**
 * 权限规则类
 *
 */
class PermissionRule {

    private String[] requiredPermissions;

    private String[] optionalPermissions;

    public PermissionRule(String[] requiredPermissions, String[] optionalPermissions) {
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
