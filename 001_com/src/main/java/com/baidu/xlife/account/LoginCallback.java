/*
 * Wraps a caller's listener for one login page session so that the caller hears the end of that
 * page only once. onError and onFinish pass only if they can flip the manager's loginGuard from
 * false to true, which login() sets to false just before opening the page. onUpdate passes through
 * every time. Results going out through onError, onUpdate and the success path are tagged with the
 * action login by putAction.
 */
package com.baidu.xlife.account;

import android.text.TextUtils;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.LifeCallbackGuard;

import org.json.JSONObject;

class LoginCallback extends LifeCallbackGuard {
    final WebAccountManager manager;

    LoginCallback(WebAccountManager manager, ILifeCallback listener) {
        super(listener);
        this.manager = manager;
    }

    @Override
    public void onError(JSONObject result) {
        if (manager.loginGuard.compareAndSet(false, true)) {
            WebAccountManager.logger.d("login : onError : " + result);
            manager.putAction("login", result);
            super.onError(result);
        }
    }

    @Override
    public void onFinish(JSONObject result) {
        if (manager.loginGuard.compareAndSet(false, true)) {
            // Only the hook-exit type counts as a completed login. The value under the
            // cookie-domain key is written back as an httpOnly cookie, and the caller receives a
            // fresh object rather than the page result. Any other exit type is reported as
            // ERROR_LOGIN_CANCEL.
            if (Constant.TYPE_WEBACTIVITY_HOOK_EXIT == result.optInt("webactivity_exit_type")) {
                String bduss = result.optString(".baidu.com");
                if (!TextUtils.isEmpty(bduss)) {
                    manager.cookieManager.setCookie(".baidu.com", bduss + "; httpOnly");
                }
                JSONObject tmp = new JSONObject();
                manager.putAction("login", tmp);
                super.onFinish(tmp);
            } else {
                // Calls super.onError directly because the guard was already set to true above, so
                // this.onError would drop the error.
                super.onError(JSONUtil.buildErrorJSONObject("login", AccountError.ERROR_LOGIN_CANCEL, "login cancel"));
            }
        }
    }

    @Override
    public void onUpdate(JSONObject result) {
        WebAccountManager.logger.d("login : onUpdate : " + result);
        manager.putAction("login", result);
        super.onUpdate(result);
    }
}
