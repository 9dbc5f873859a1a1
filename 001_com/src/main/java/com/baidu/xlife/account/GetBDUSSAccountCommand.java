/*
 * Handles getBDUSSAccountSync by returning WebAccountManager's BDUSS string directly as the
 * synchronous result; the bundle and callback are unused.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 获取BDUSS
 */
class GetBDUSSAccountCommand implements CommandHandler {
	final AccountManagerProxy owner;

	GetBDUSSAccountCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		String bduss = WebAccountManager.getInstance().getBduss();
		return bduss;
	}

}
