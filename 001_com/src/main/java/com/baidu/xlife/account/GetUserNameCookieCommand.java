/*
 * Handles getUserNameCookieAsyn by asking WebAccountManager for the user name asynchronously; the
 * answer arrives through the callback, and execute() returns null.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 获取userName
 */
class GetUserNameCookieCommand implements CommandHandler {
	final AccountManagerProxy owner;

	GetUserNameCookieCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().getUserNameAsync(callback);
		return null;
	}

}
