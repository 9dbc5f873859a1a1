/*
 * Checks a list of permissions with a checker picked once, at class load, by SDK level:
 * SelfPermissionChecker from API 23, AlwaysGrantedChecker below it. The denied required and
 * optional lists are then packed, with the action name, into one JSON object.
 */
package com.baidu.xlife.utils;

import android.content.Context;
import android.os.Build;

import com.baidu.xlife.ConfigConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查
 */
public class PermissionUtil {

    interface PermissionChecker {
        boolean hasPermission(Context context, String permission);
    }

    /**
     * The field is static and final, so the checker chosen at class load cannot change while the
     * process lives.
     */
    private static final PermissionChecker checker = Build.VERSION.SDK_INT >= 23
            ? new SelfPermissionChecker() : new AlwaysGrantedChecker();

    /**
     * 返回未授予的权限，全部授予或参数为空时返回空数组
     */
    public static String[] checkDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Duplicates in the input are checked again and reported once for each time they
                // appear.
                if (!checker.hasPermission(context, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    public static JSONObject buildDeniedPermissionsJSONObject(String action, String[] deniedRequired,
            String[] deniedOptional) {
        JSONObject json = new JSONObject();
        // A JSONException is printed and swallowed, so the caller may get an object that lacks the
        // keys after the failing one.
        try {
            json.put(ConfigConstant.KEY_ACTION, action);
            json.put(ConfigConstant.KEY_WITHOUT_REQUIRED_PERMISSIONS, JSONUtil.buildJSONArray(deniedRequired));
            json.put(ConfigConstant.KEY_WITHOUT_OPTIONAL_PERMISSIONS, JSONUtil.buildJSONArray(deniedOptional));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
