/*
 * Handles unRegistListenerAsyn by passing the caller's callback to
 * WebAccountManager.unregisterListener(), the counterpart of RegisterListenerCommand; the bundle
 * is unused, and null is returned.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 注销账号监听
 */
class UnRegistListenerCommand implements CommandHandler {
	final AccountManagerProxy owner;

	UnRegistListenerCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().unregisterListener(callback);
		return null;
	}

}
