/*
 * Answers openRuntimeConfig by storing the caller's bundle itself for the item; the store first
 * sets its "open" flag to true, so the echoed JSON shows open as true.
 */
package com.baidu.xlife.config;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.utils.JSONUtil;

/**
 * 
 * 开启配置
 * 
 */
class OpenCommand implements RuntimeConfigProxy.ConfigCommand {
	final RuntimeConfigProxy owner;

	OpenCommand(RuntimeConfigProxy owner) {
		this.owner = owner;
	}

	@Override
	public void execute(String configItem, Bundle bundle,
			ILifeCallback callback) {
		owner.store.open(configItem, bundle);
		callback.onFinish(JSONUtil.bundleToJson(bundle));
	}

}
