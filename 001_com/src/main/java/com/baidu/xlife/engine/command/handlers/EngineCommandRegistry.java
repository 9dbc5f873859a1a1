/*
 * Registers the built-in URI handlers and proxies in one pass: engine actions, the web view
 * command, the identity command, the account proxy bound to the given Context, and the runtime
 * config proxy.
 */
package com.baidu.xlife.engine.command.handlers;

import android.content.Context;

import com.baidu.xlife.account.AccountManagerProxy;
import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.engine.action.EngineActionProcessor;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * 内置的引擎处理器的注册器
 * 
 */
public class EngineCommandRegistry {
	
	public static final ILogger logger = 
		    LoggerFactory.getLogger("engine.plugin", "EngineCommand");
	
	public static void registerAll(Context context) {
	    EngineActionProcessor engineAction = new EngineActionProcessor();
		engineAction.register();
		
		ShowWebCommand webCommand = new ShowWebCommand();
		webCommand.register();
		
		IdentityCommand identityCommand = new IdentityCommand();
		identityCommand.register();
		
		// This is the only registration that uses the Context passed to registerAll.
		new AccountManagerProxy(context).register();
		
		RuntimeConfigManager configManager = RuntimeConfigManager.getInstance();
		configManager.registerProxy();

	}

}
