/*
 * Decides whether a service action may run, based on Android permissions that subclasses declare
 * per action. The constructor creates the rule map and then calls registerRules, where subclasses
 * add entries through addRule. checkPermissions picks a rule and asks PermissionUtil which
 * permissions are denied. It warns through onPreExecute and checks the required ones a second
 * time. If any are still missing, it reports error 100008 and returns false.
 */
package com.baidu.xlife.permission;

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

/**
*  权限管理辅助类的基类
*
*/
public abstract class AbstractPermissionHelper {

    private static final ILogger logger = LoggerFactory.getLogger("categorysPlugin", "AbstractPermissionHelper");

    private static final PermissionRule EMPTY_RULE = new PermissionRule(new String[]{}, new String[]{});

    private Map<String, PermissionRule> rules;

    private PermissionRule defaultRule;

    public AbstractPermissionHelper() {
        rules = new HashMap<String, PermissionRule>();
        // registerRules runs inside the base constructor, before subclass instance fields are
        // initialized, so rules may only use static data such as LocationPermissionHelper's
        // constant.
        registerRules();
    }

    /**
     * 注册权限规则
     */
    protected abstract void registerRules();

    /**
     * 添加一条规则
     *
     * @param action              动作名，或 "service_action" 形式的键
     * @param requiredPermissions 必须权限列表
     * @param optionalPermissions 可选权限列表
     */
    protected void addRule(String action, String[] requiredPermissions,
                           String[] optionalPermissions) {
        // A later rule under the same key replaces the earlier one.
        rules.put(action, new PermissionRule(requiredPermissions, optionalPermissions));
    }

    public boolean checkPermissions(Context context, String service, String action, ILifeCallback callback) {

        // The most specific key wins: for service "movie" and action "showView" it tries
        // "movie_showView", then "showView", then defaultRule. With no match, the action is
        // allowed.
        PermissionRule rule = rules.get(service + "_" + action);
        if (rule == null) {
            rule = rules.get(action);
            if (rule == null) {
                if (defaultRule != null) {
                    rule = defaultRule;
                } else {
                    return true;//无权限控制
                }
            }
        }

        String[] deniedRequired = PermissionUtil.checkDeniedPermissions(context,
                rule.getRequiredPermissions());
        String[] deniedOptional = PermissionUtil.checkDeniedPermissions(context, rule.getOptionalPermissions());

        if (deniedRequired.length != 0 || deniedOptional.length != 0) {
            // The warning is built from the first check, so onPreExecute always sees the
            // permissions denied before any prompt.
            JSONObject warning = PermissionUtil.buildDeniedPermissionsJSONObject(service, deniedRequired, deniedOptional);

            if (deniedRequired.length > 0) {
                // 缺少必要权限时先提示
                callback.onPreExecute(warning);
                // 提示后重新检查必要权限，仍缺少则报错
                String[] errorDeniedRequired = PermissionUtil
                        .checkDeniedPermissions(context, rule.getRequiredPermissions());
                if ( errorDeniedRequired.length > 0) {
                    // On a remaining denial the caller gets both this onError and a false return.
                    callback.onError(JSONUtil.buildErrorJSONObject(
                            service, 100008,
                            String.format("without required permission :  %s",Arrays.toString(errorDeniedRequired))));
                }
                deniedRequired = errorDeniedRequired;
            } else if (deniedOptional.length > 0) {
                // 缺少可选权限时仅提示
                callback.onPreExecute(warning);
            }

            // This uses the recheck made after onPreExecute, so permissions granted there are
            // taken into account.
            return deniedRequired.length == 0;//可选权限不影响最终结果
        }

        return true;
    }
}
