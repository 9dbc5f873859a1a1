/*
 * Keeps a map from action name to required and optional Android permissions, filled by the
 * subclass in initPermissions, and checks an action's permissions before it runs. Missing
 * permissions are first reported through the callback's onPreExecute, and missing required ones
 * that stay missing end in an error.
 */
package com.baidu.xlife.grouponplugin.permission;

import android.content.Context;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.PermissionUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractPermissionHelper {
    
    private final static ILogger logger = LoggerFactory.getLogger("takeaway", "AbstractPermissionHelper");
    
    private static final PermissionSet EMPTY_PERMISSIONS = new PermissionSet(new String[0], new String[0]);

    private Map<String, PermissionSet> permissionMap = new HashMap<String, PermissionSet>();

    private PermissionSet defaultPermission;

    /**
     * initPermissions runs from this constructor, so an implementation can call
     * registerPermission, because the map is already created, but must not rely on the subclass's
     * own instance fields, which are not yet initialised.
     */
    public AbstractPermissionHelper() {
        initPermissions();
    }

    protected abstract void initPermissions();

    protected void registerPermission(String action, String[] requiredPermissions, String[] optionalPermissions) {
        PermissionSet permission = new PermissionSet(requiredPermissions, optionalPermissions);
        // Registering the same action again replaces its earlier entry.
        permissionMap.put(action, permission);
    }

    public boolean checkPermission(Context context, String action, ILifeCallback callback) {

        PermissionSet permissionSet = permissionMap.get(action);
        // An action with no entry uses defaultPermission when that is set, and otherwise passes.
        if (permissionSet == null) {
            if (defaultPermission != null) {
                permissionSet = defaultPermission;
            } else {
                return true;
            }
        }
        
        String[] deniedRequired = PermissionUtil.checkDeniedPermissions(context, permissionSet.getRequiredPermissions());
        String[] deniedOptional = PermissionUtil.checkDeniedPermissions(context, permissionSet.getOptionalPermissions());
        if (deniedRequired.length != 0 || deniedOptional.length != 0) {
            JSONObject deniedPermissionObj = PermissionUtil.buildDeniedPermissionsJSONObject(action, deniedRequired,
                    deniedOptional);
            
            // Example: required [A] denied and optional [B] granted gives onPreExecute with both
            // lists, then a recheck of A, then onError 100008 listing A if A is still denied, and
            // the method returns false.
            if (deniedRequired.length > 0) {
                callback.onPreExecute(deniedPermissionObj);
                String[] stillDenied = PermissionUtil.checkDeniedPermissions(context, permissionSet.getRequiredPermissions());
                if (stillDenied.length > 0) {
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100008, String.format("without required permission :  %s",
                            Arrays.toString(stillDenied))));
                }
            } else if (deniedOptional.length > 0) {
                callback.onPreExecute(deniedPermissionObj);
            }
            // result is based on the required permissions denied before onPreExecute
            return deniedRequired.length == 0;
        }
        return true;
    }
}
