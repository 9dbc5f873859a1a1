/*
 * Handles hasValidateAccountAsyn by passing the callback to WebAccountManager's asynchronous
 * account check; the answer reaches the caller only through that callback, never through the
 * return value.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 检测是否有有效账号
 */
class HasValidateAccountCommand implements CommandHandler {
	final AccountManagerProxy owner;

	HasValidateAccountCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		WebAccountManager.getInstance().hasValidateAccountAsync(callback);
		return null;
	}

}
