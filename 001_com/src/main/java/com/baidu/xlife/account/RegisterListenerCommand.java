/*
 * Handles registListenerAsyn by handing the caller's callback to
 * WebAccountManager.registerListener(); the bundle is unused, and execute() returns null.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 注册账号监听
 */
class RegisterListenerCommand implements CommandHandler {
	final AccountManagerProxy owner;

	RegisterListenerCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().registerListener(callback);
		return null;
	}

}
