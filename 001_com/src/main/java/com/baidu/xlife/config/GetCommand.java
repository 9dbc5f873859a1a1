/*
 * Answers getRuntimeConfig with the bundle stored for the item, sent as JSON through onFinish; for
 * an item that is not in the store, the store returns null, and that null goes to bundleToJson as
 * is.
 */
package com.baidu.xlife.config;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.utils.JSONUtil;

/**
 * 获取配置项的信息
 */
class GetCommand implements RuntimeConfigProxy.ConfigCommand {
	final RuntimeConfigProxy owner;

	GetCommand(RuntimeConfigProxy owner) {
		this.owner = owner;
	}

	@Override
	public void execute(String configItem, Bundle bundle,
			ILifeCallback callback) {
		callback.onFinish(JSONUtil.bundleToJson(owner.store.get(configItem)));
	}

}
