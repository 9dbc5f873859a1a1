/*
 * Handles getBDUSSCookieSync by returning WebAccountManager's BDUSS string as the synchronous
 * result, the same call GetBDUSSAccountCommand makes; the bundle and callback are unused.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 获取BDUSS
 */
class GetBDUSSCookieCommand implements CommandHandler {
	final AccountManagerProxy owner;

	GetBDUSSCookieCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		String bduss = WebAccountManager.getInstance().getBduss();
		return bduss;
	}

}
