/*
 * Handles the isLogin action by starting WebAccountManager's asynchronous login check with the
 * caller's callback; execute() always returns null.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

class IsLoginCommand implements CommandHandler {
	final AccountManagerProxy owner;

	IsLoginCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().isLoginAsync(callback);
		return null;
	}

}
