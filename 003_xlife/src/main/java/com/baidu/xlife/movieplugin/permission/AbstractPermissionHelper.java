/*
 * Decides whether an API call may go ahead, based on Android permissions registered by a subclass.
 * Subclasses fill the requirement map during construction. checkPermissions finds the matching
 * requirement, lists denied permissions and reports them through the callback before returning the
 * verdict.
 */
package com.baidu.xlife.movieplugin.permission;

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

    private static final ILogger logger = LoggerFactory.getLogger("moviePlugin", "AbstractPermissionHelper");

    private static final PermissionRequirement emptyRequirement = new PermissionRequirement(new String[0], new String[0]);

    private Map<String, PermissionRequirement> requirements = new HashMap<String, PermissionRequirement>();

    private PermissionRequirement defaultRequirement;

    /**
     * registerPermissions runs inside this constructor, before subclass instance fields are
     * initialised, so overrides may use only static data.
     */
    public AbstractPermissionHelper() {
        registerPermissions();
    }

    /**
     * 注册需要申请的权限
     */
    protected abstract void registerPermissions();

    protected void addRequirement(String apiName, String[] requiredPermissions, String[] optionalPermissions) {
        PermissionRequirement requirement = new PermissionRequirement(requiredPermissions, optionalPermissions);
        requirements.put(apiName, requirement);
    }

    public boolean checkPermissions(Context context, String pluginName, String apiName, ILifeCallback handler) {

        // Lookup goes from most to least specific. For plugin "movie" and api "showView", it tries
        // "movie_showView", then "movie", then "showView", then defaultRequirement.
        PermissionRequirement requirement = requirements.get(pluginName + "_" + apiName);

        if (requirement == null) {
            requirement = requirements.get(pluginName);
        }

        if (requirement == null) {
            requirement = requirements.get(apiName);
        }

        if (requirement == null) {
            if (defaultRequirement == null) {
                // When no entry matches and no default is set, nothing is checked and the call is
                // allowed.
                return true;
            }
            requirement = defaultRequirement;
        }

        String[] deniedRequired = PermissionUtil.checkDeniedPermissions(context, requirement.getRequiredPermissions());
        String[] deniedOptional = PermissionUtil.checkDeniedPermissions(context, requirement.getOptionalPermissions());
        if (deniedRequired.length != 0 || deniedOptional.length != 0) {
            JSONObject retObject = PermissionUtil.buildDeniedPermissionsJSONObject(pluginName, deniedRequired, deniedOptional);
            if (deniedRequired.length > 0) {
                // The handler gets the denied list first. Required permissions are then checked
                // again, and only those still denied raise error 100008.
                handler.onPreExecute(retObject);
                String[] stillDenied = PermissionUtil.checkDeniedPermissions(context, requirement.getRequiredPermissions());
                if (stillDenied.length > 0) {
                    handler.onError(JSONUtil.buildErrorJSONObject(pluginName, 100008, String
                            .format("without required permission :  %s", Arrays.toString(stillDenied))));
                }
            } else if (deniedOptional.length > 0) {
                handler.onPreExecute(retObject);
            }
            // The result reflects the first check, so it is false even if onPreExecute granted the
            // missing permissions. Denials of optional permissions alone never block the call.
            return deniedRequired.length == 0;
        }
        return true;
    }


}
