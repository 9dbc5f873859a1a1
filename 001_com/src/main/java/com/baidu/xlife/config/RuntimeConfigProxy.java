/*
 * Dispatches runtime-config commands that arrive at the runtime URI to one of four ConfigCommand
 * handlers, chosen by the bundle's action. execute() checks, in order, that the bundle, its action
 * and its configItem are present, and reports the first one missing through onError. It then looks
 * up the handler, which answers through the callback. Every path returns null, so callers get
 * results only through the callback.
 */
package com.baidu.xlife.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.HashMap;

/**
 * 运行时配置代理类，负责处理运行时配置命令.
 */
public class RuntimeConfigProxy implements CommandHandler {

	/**
	 * 配置项命令处理接口，每种命令对应一个实现
	 */
	interface ConfigCommand {
		/**
		 * 执行某项配置命令
		 * @param configItem 某个配置项
		 * @param bundle 由配置项命令传递的参数
		 * @param callback 执行结果回调
		 */
		void execute(String configItem, Bundle bundle, ILifeCallback callback);
	}
	
	/**
	 * 日志.
	 */
	private ILogger logger = LoggerFactory.getLogger("RuntimeConfig", "RuntimeCommandExecutor");
	/**
	 * 内置的各个命令处理.
	 */
	private ConfigCommand openCommand = new OpenCommand(this), 
			closeCommand = new CloseCommand(this), checkCommand = new CheckCommand(this),
			getCommand = new GetCommand(this);

	/**
	 * 具体的命令与命令处理之间的映射.
	 */
	private HashMap<String, ConfigCommand> commands;
	
	/**
	 * 运行时配置存储.
	 */
	RuntimeConfigStore store;

	/**
	 * The store is shared with RuntimeConfigManager, and the handlers read it through this
	 * package-visible field.
	 */
	public RuntimeConfigProxy(RuntimeConfigStore store) {
		this.store = store;
		commands = new HashMap<String, ConfigCommand>();
		commands.put("openRuntimeConfig", openCommand);
		commands.put("closeRuntimeConfig", closeCommand);
		commands.put("checkRuntimeConfig", checkCommand);
		commands.put("getRuntimeConfig", getCommand);
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		if (bundle == null) {
			logger.e("runtime config callMain : bundle is null");
			callback.onError(JSONUtil.buildErrorJSONObject("", Error.ERROR_PARAM_NULL,
					String.format("param [ %s ] is null", "bundle")));
		} else {
			//支持的action：
			//openRuntimeConfig,closeRuntimeConfig,getRuntimeConfig,checkRuntimeConfig
			String action = bundle.getString("action");
			// TextUtils.isEmpty treats both null and "" as missing, so an empty action gets the
			// same error as an absent one.
			if (TextUtils.isEmpty(action)) {
				logger.e("runtime config callMain : action is null");
				callback.onError(JSONUtil.buildErrorJSONObject("", Error.ERROR_PARAM_NULL,
						String.format("param [ %s ] is null", "action")));
			} else {
				String configItem = bundle.getString("configItem");
				if (TextUtils.isEmpty(configItem)) {
					logger.e(" runtime config callMain  :config item is null !!!");
					// This error is tagged with the action, because by this point the action is
					// known; the two earlier checks report an empty tag.
					callback.onError(JSONUtil.buildErrorJSONObject(action, Error.ERROR_PARAM_NULL,
							String.format("param [ %s ] is null", "config item")));
				} else {
					// Lookup is exact and case-sensitive: "openRuntimeConfig" maps to OpenCommand,
					// while "OpenRuntimeConfig" falls through to the ERROR_ACTION branch.
					ConfigCommand realCommand = commands.get(action);
					if (realCommand != null) {
						realCommand.execute(configItem, bundle, callback);
					} else {
						callback.onError(JSONUtil.buildErrorJSONObject(action, Error.ERROR_ACTION, "action not standard"));
						logger.e("runtime config callMain : action is not standard");
					}
				}
			}
		}
		return null;
	}
	
	

}
