/*
 * Stores a network timeout taken from the bundle into IdentityManager as a string, replacing a
 * negative value with NetTask's default timeout. Bundles without that key leave the stored value
 * untouched.
 */
package com.baidu.xlife.engine.action;

import android.os.Bundle;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.IdentityManager;

public class SetParametersProcessor implements ActionProcessor {

    @Override
    public Object process(Bundle bundle, ILifeCallback callback) {
        if (bundle.containsKey("ParamNetworkTimeout")) {
            int timeout = -1;
            try {
                timeout = bundle.getInt("ParamNetworkTimeout");
                // For example, -5 is saved as the default timeout, while 0 is kept as 0.
                if (timeout < 0) {
                    timeout = NetTask.DEFAULT_TIMEOUT_MILLIS;
                }
            } catch (Exception e) {
                return null;
            }
            IdentityManager.getInstance().saveValue("ParamNetworkTimeout", String.valueOf(timeout));
        }
        return null;
    }

}
