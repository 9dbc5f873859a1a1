/*
 * Base for bridge plugins. execute is final: it logs the plugin name, method and parameter, then
 * delegates to performPlugin, which every subclass must implement.
 */
package com.selvanix.web.plugin;

import android.taobao.zenlarex.plugin.d;
import android.taobao.zenlarex.plugin.h;
import com.selvanix.sdk.web.log.Logger2;

/**
 * WebView SDK所支持的JsBridge插件基类
 * 
 */
public abstract class BasePlugin extends d {

	/**
	 * 检查插件鉴权(允许在子类中重写此方法以获得功能)
	 * 
	 * @param pluginName
	 *            插件名称
	 * @param methodName
	 *            插件方法
	 * @param param
	 *            插件入参
	 * @param pluginFullName
	 *            插件全名
	 * @return true:通过/false:不通过
	 */
	public boolean checkPluginAuth(String pluginName, String methodName, String param, String pluginFullName) {
		// The default accepts every call; subclasses override it to restrict access.
		return true;
	}

	@Override
	public final boolean execute(String methodName, String param, h cb) {
		Logger2.log("Plugin execute (pluginName,methodName,param) " + this.getPluginName() + "," + methodName + ","
				+ param);
		// The result of performPlugin is returned unchanged, and checkPluginAuth is not consulted
		// on this path.
		return this.performPlugin(methodName, param, cb);
	}

	/**
	 * 所有插件的功能入口,在此执行插件的判定和插件的功能
	 * 
	 * @param methodName
	 * @param param
	 * @param cb
	 * @return 插件执行结果
	 */
	public abstract boolean performPlugin(String methodName, String param, h cb);

	/**
	 * 插件名称,默认为类名
	 * 
	 * @return 插件名称
	 */
	public String getPluginName() {
		// Uses the simple class name, so two plugin classes with the same simple name in different
		// packages report the same name.
		return this.getClass().getSimpleName();
	}

}
