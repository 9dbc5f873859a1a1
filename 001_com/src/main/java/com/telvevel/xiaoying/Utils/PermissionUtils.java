/*
 * Checks and requests Android runtime permissions through the support library. The request methods
 * narrow the given list to permissions not yet granted and ask only for those, in one system
 * request. The outcome arrives later in the activity's permission result callback under the
 * request code. The check methods report whether every permission in an array is granted.
 */
package com.telvevel.xiaoying.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Behaves like the three-argument form with request code 6. Nothing is requested when every
     * permission is already granted or the array is empty.
     */
    public static void requestPermission(Activity activity, String[] needPermission) {
        ArrayList<String> requestedPermission = new ArrayList<String>();
        for (int i = 0; i < needPermission.length; i++) {
                 if (ContextCompat.checkSelfPermission(activity, needPermission[i]) !=
                     PackageManager.PERMISSION_GRANTED) {
                       requestedPermission.add(needPermission[i]);
                 }
            }
        if (requestedPermission.size() > 0) {
            // Copies the list into an array in its original order, because requestPermissions
            // takes a String[]; the LogUtils.d call writes nothing.
            String[] permissions = new String[requestedPermission.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = requestedPermission.get(i);
                LogUtils.d("permission", "permission:" + permissions[i]);
            }

            ActivityCompat.requestPermissions(activity, permissions, 6);
        }
    }

    /**
     * The caller's requestCode lets the activity tell the results of different requests apart.
     */
    public static void requestPermission(Activity activity, String[] needPermission, int requestCode) {
        ArrayList<String> requestedPermission = new ArrayList<String>();
        for (int i = 0; i < needPermission.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, needPermission[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestedPermission.add(needPermission[i]);
            }
        }
        if (requestedPermission.size() > 0) {
            String[] permissions = new String[requestedPermission.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = requestedPermission.get(i);
                LogUtils.d("permission", "permission:" + permissions[i]);
            }

            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission that is not granted; an empty array yields true.
     */
    public static boolean isPermissionsGranted(Activity activity, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as isPermissionsGranted, using a flag and break in place of an early
     * return.
     */
    public static boolean permissionsGranted(Activity activity, String[] permission) {
        boolean ret = true;
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }

        return ret;
    }
}
