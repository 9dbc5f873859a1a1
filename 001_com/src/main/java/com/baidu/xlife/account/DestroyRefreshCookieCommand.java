/*
 * Handles onDestroyRefreshBDUSSCookieSync by calling WebAccountManager.onPause(); the bundle and
 * callback are ignored, and null is always returned.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 处理 onDestroyRefreshBDUSSCookieSync 命令
 */
class DestroyRefreshCookieCommand implements CommandHandler {
	final AccountManagerProxy owner;

	DestroyRefreshCookieCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().onPause();
		return null;
	}

}
