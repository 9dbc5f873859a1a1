/*
 * Handles the login action by handing the caller's callback to WebAccountManager.login(); the
 * outcome is reported through that callback, and execute() returns null.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

class LoginCommand implements CommandHandler {
	final AccountManagerProxy owner;

	LoginCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().login(callback);
		return null;
	}

}
