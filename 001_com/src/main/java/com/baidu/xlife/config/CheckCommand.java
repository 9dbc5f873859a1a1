/*
 * Answers checkRuntimeConfig by writing the item's open state into the caller's own bundle under
 * "open", then returning that whole bundle as JSON through onFinish.
 */
package com.baidu.xlife.config;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.utils.JSONUtil;

/**
 * 检测配置是否开启
 */
class CheckCommand implements RuntimeConfigProxy.ConfigCommand {
	final RuntimeConfigProxy owner;

	CheckCommand(RuntimeConfigProxy owner) {
		this.owner = owner;
	}

	@Override
	public void execute(String configItem, Bundle bundle,
			ILifeCallback callback) {
		bundle.putBoolean("open", owner.store.isOpen(configItem));
		callback.onFinish(JSONUtil.bundleToJson(bundle));
	}

}
