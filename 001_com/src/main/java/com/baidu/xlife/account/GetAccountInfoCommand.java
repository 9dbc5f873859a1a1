/*
 * Starts an asynchronous account-info lookup on WebAccountManager, which answers through the given
 * callback; execute() ignores the bundle and always returns null.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

class GetAccountInfoCommand implements CommandHandler {
	final AccountManagerProxy owner;

	GetAccountInfoCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().getAccountInfoAsync(callback);
		return null;
	}

}
