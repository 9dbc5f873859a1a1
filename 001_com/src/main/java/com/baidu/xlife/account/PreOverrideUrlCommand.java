/*
 * Handles preOverrideURLSync by passing the bundle's "url" value to
 * WebAccountManager.onCookieChanged(); a missing url becomes an empty string, and null is
 * returned.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 将参数中的URL传给账号管理
 */
class PreOverrideUrlCommand implements CommandHandler {
	final AccountManagerProxy owner;

	PreOverrideUrlCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		String url = bundle.getString("url", "");
		WebAccountManager.getInstance().onCookieChanged(url);
		return null;
	}

}
