/*
 * Routes account commands that arrive at the accountManagerProxy URI either to the account plugin
 * or to in-engine handlers. register() must run first: it installs this object with EngineManager
 * and, only when routing stays in the engine, fills the action-to-handler map through
 * registerCommands(). execute() reads the bundle's action and dispatches on it. The routing flag
 * is fixed when the instance is built, from the module config and a debug switch, so later changes
 * to either do not affect an existing proxy.
 */
package com.baidu.xlife.account;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.HashMap;

/**
 * 账号管理类的代理，负责处理获取账号信息命令
 */
public class AccountManagerProxy implements CommandHandler {
	public static final ILogger logger = LoggerFactory.getLogger("account", "AccountManagerProxy");
	/**
	 * Maps action names to handlers; it is filled only by registerCommands(), so in plugin mode it
	 * stays empty and is never read.
	 */
	private HashMap<String, CommandHandler> commands = new HashMap<String, CommandHandler>();
	// account模块可用且未强制使用引擎实现时，路由到account插件
	private boolean routeToPlugin = UpgradeManager.getInstance().getModuleConfig().hasModule("account")
			&& !DebugManager.getBoolean("force_engine_account");

	/**
	 * The context is not kept; all work goes through singletons.
	 */
	public AccountManagerProxy(Context context) {
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		Object obj = null;
		// A null bundle is reported only through the callback; with no callback the call just
		// returns null.
		if (null == bundle) {
			if (null != callback)
				callback.onError(JSONUtil.buildErrorJSONObject("accountManagerProxy", Error.ERROR_PARAM_NULL,
						String.format("param [ %s ] is null", "bundle")));
		} else {
			// A missing action defaults to "", which matches no handler and has no "Sync" suffix.
			String action = bundle.getString("action", "");
			if (routeToPlugin) { // 路由到account插件
				logger.d("action : " + action + " : route to account plugin");
				// Actions ending in "Sync" run at once through execute(), with no callback, so the
				// plugin's return value can be handed back (e.g. "getBDUSSCookieSync"); all
				// others, such as "login", are enqueued with the caller's callback, and null is
				// returned.
				if (action.endsWith("Sync")) {
					UriCommand sendCmd = UriCommand.create("account", bundle, null);
					obj = EngineManager.getInstance().execute(sendCmd);
				} else {
					UriCommand sendCmd = UriCommand.create("account", bundle, callback);
					EngineManager.getInstance().enqueue(sendCmd);
				}
			} else { // 路由到引擎内的实现
				logger.d("action : " + action + " : route to engine");
				CommandHandler command = commands.get(action);
				if (command != null) {
					// The handler's return value becomes the result; asynchronous handlers return
					// null and answer through the callback.
					obj = command.execute(bundle, callback);
				} else {
					logger.w("unknow action : " + action);
					// The error is tagged with the unknown action name, and it is sent only when a
					// callback was given.
					if (null != callback)
						callback.onError(JSONUtil.buildErrorJSONObject(action, Error.ERROR_TEMPORARILY_NOT_SUPPROTED, "Temporarily not supported"));
				}
			}
		}
		return obj;
	}

	/**
	 * 注册对应的Command
	 */
	public void register() {
		// Registered in both modes, because execute() forwards from here whether routing goes to
		// the plugin or stays in the engine.
		EngineManager.getInstance().registerProcessor("content://com.baidu.xlife/accountManagerProxy", this);
		if (!routeToPlugin) // 不路由到插件时，注册引擎内的实现
			registerCommands();
	}

	/**
	 * Keys must match the incoming action strings exactly. A repeated key replaces the earlier
	 * handler, and calling this again builds new handler objects.
	 */
	public void registerCommands() {
		commands.put("registListenerAsyn", new RegisterListenerCommand(this));
		commands.put("unRegistListenerAsyn", new UnRegistListenerCommand(this));
		commands.put("getBDUSSAccountSync", new GetBDUSSAccountCommand(this));
		commands.put("getCookieStatisticsSync", new GetCookieStatisticsCommand(this));
		commands.put("getUserNameCookieAsyn", new GetUserNameCookieCommand(this));
		commands.put("hasBDUSSCookieSync", new HasBDUSSCookieCommand(this));
		commands.put("getBDUSSCookieSync", new GetBDUSSCookieCommand(this));
		commands.put("preOverrideURLSync", new PreOverrideUrlCommand(this));
		commands.put("onCreateRefreshBDUSSCookieSync", new OnCreateRefreshBDUSSCookieCommand(this));
		commands.put("onDestroyRefreshBDUSSCookieSync", new DestroyRefreshCookieCommand(this));
		commands.put("hasValidateAccountAsyn", new HasValidateAccountCommand(this));
		commands.put("login", new LoginCommand(this));
		commands.put("getAccountInfo", new GetAccountInfoCommand(this));
		commands.put("isLogin", new IsLoginCommand(this));
		
	}
}
