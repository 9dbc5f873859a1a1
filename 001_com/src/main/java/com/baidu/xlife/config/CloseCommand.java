/*
 * Answers closeRuntimeConfig by removing the item from the shared store, then echoing the caller's
 * bundle unchanged as JSON through onFinish; closing an item that is absent still reports success.
 */
package com.baidu.xlife.config;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.utils.JSONUtil;

/**
 * 关闭配置，并返回传入的参数
 */
class CloseCommand implements RuntimeConfigProxy.ConfigCommand {
	final RuntimeConfigProxy owner;

	CloseCommand(RuntimeConfigProxy owner) {
		this.owner = owner;
	}

	@Override
	public void execute(String configItem, Bundle bundle,
			ILifeCallback callback) {
		owner.store.close(configItem);
		callback.onFinish(JSONUtil.bundleToJson(bundle));
	}

}
