/*
 * Handles getCookieStatisticsSync by returning WebAccountManager's cookie string as the command
 * result, so the caller gets it synchronously; nothing is sent through the callback.
 */
package com.baidu.xlife.account;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 提供给统计使用的cookie
 */
class GetCookieStatisticsCommand implements CommandHandler {
	final AccountManagerProxy owner;

	GetCookieStatisticsCommand(AccountManagerProxy owner) {
		this.owner = owner;
	}

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
		String statisticsCookie = WebAccountManager.getInstance().getCookieString();
		return statisticsCookie;
	}

}
