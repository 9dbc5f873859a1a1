/*
 * Handles onCreateRefreshBDUSSCookieSync by calling WebAccountManager.onResume(), the counterpart
 * of the destroy command that calls onPause(); the bundle and callback are ignored, and null is
 * returned.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 处理 onCreateRefreshBDUSSCookieSync 命令
 */
class OnCreateRefreshBDUSSCookieCommand implements CommandHandler {
	final AccountManagerProxy owner;

	OnCreateRefreshBDUSSCookieCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().onResume();
		return null;
	}

}
