/*
 * Handles hasBDUSSCookieSync by returning WebAccountManager.hasBduss() as a boxed Boolean result;
 * the bundle and callback are not read.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

class HasBDUSSCookieCommand implements CommandHandler {
	final AccountManagerProxy owner;

	HasBDUSSCookieCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		boolean hasBduss = WebAccountManager.getInstance().hasBduss();
		return hasBduss;
	}

}
