/*
 * Serves one URI path by lazily loading a plug-in package and calling its Main class reflectively.
 * The first execute loads it and calls the plug-in's init with the Context and an EngineProxy;
 * every execute then forwards the Bundle and callback to the plug-in's execute. close calls the
 * plug-in's close and drops the loader, so the next execute loads again.
 */
package com.baidu.xlife.engine.plugin;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.upgrade.ModuleInfo;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class PluginExecutor implements CommandHandler {
	private static final ILogger logger = LoggerFactory
			.getLogger("engine.plugin", "PluginExecutor");
	private Context context;
	private String uriPath;
	private ModuleInfo pluginInfo;
	private Object plugin;
	private PluginLoader loader;
	private EngineProxy proxy;
	public PluginExecutor(Context context, String uriPath, ModuleInfo pluginInfo) {
		this.context = context;
		this.uriPath = uriPath;
		this.pluginInfo = pluginInfo;
		// Created here so that the proxy's stack check finds PluginExecutor on the stack.
		proxy = new EngineProxy();
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		ensureLoaded();
		// A null loader means init failed; the next execute retries the whole load.
		if (loader == null) {
			return null;
		}
		Object result = null;
		try {
			String action = bundle.getString("action");
			logger.d("uripath : "+uriPath+" action:"+action);
			result = loader.invokeMethod(plugin, "execute", bundle, callback);
		} catch (LifeException e) {
			logger.e("mPlugin.exec error:", e);
		}
		return result;
	}

	public void ensureLoaded() {
		if (loader == null) {
			loader = new PluginLoader(context, pluginInfo.getFullPath());

			// The entry class is the module package plus ".Main".
			plugin = loader.loadInstance(pluginInfo.getPkg() + ".Main");

			try {
				loader.invokeMethod(plugin, "init", context, proxy);
			} catch (LifeException e) {
				logger.e(e.getErrorCode() + "", e);
				loader = null;
				plugin = null;
			}
		}

	}

	public void close() {
		if (loader != null) {
			logger.d("close plugin:" + pluginInfo.getName());
			try {
				loader.invokeMethod(plugin, "close");
			} catch (LifeException e) {
				logger.e(e.getErrorCode() + "", e);
			}
			loader = null;
		}
	}

}
