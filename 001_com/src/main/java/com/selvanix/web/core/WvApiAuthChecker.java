/*
 * Decides whether a web page may call a plugin action; a call is allowed unless the plugin is in
 * WebManager.registeredPluginClasses but not WebManager.pluginClasses, and its instance in
 * WebManager.pluginInstances refuses through checkPluginAuth.
 */
package com.selvanix.web.core;

import android.taobao.windvane.plugin.o;

import com.selvanix.sdk.web.log.Logger2;
import com.selvanix.web.plugin.BasePlugin;

import java.util.Map;

/**
 * <pre>Api 鉴权类</pre>
 */
final class WvApiAuthChecker implements o {

    @Override
    public boolean apiAuthCheck(String origin, String clazz, String action, String params) {

        // Defaults to allow, so a null clazz or an unmatched plugin passes.
        boolean result = true;

        if (clazz != null) {

            Map<String, Class<? extends android.taobao.windvane.g.d>> plugins = WebManager.registeredPluginClasses;
            // 经本类注册且不是按类注册的插件
            if (plugins.containsKey(clazz) && !WebManager.pluginClasses.containsKey(clazz)) {

                Map<String, BasePlugin> basePlugins = WebManager.pluginInstances;
                if (basePlugins.containsKey(clazz)) {
                    // The registered class's name is passed last; the instance's answer replaces
                    // the default.
                    result = basePlugins.get(clazz).checkPluginAuth(clazz, action, params, plugins.get(clazz).getName());
                }

            }
        }

        Logger2.log("WebManager apiAuthCheck result,url,pluginName,methodName,params = " + result + "," + origin + "," + clazz + "," + action + "," + params);
        return result;
    }

}
