/*
 * Lazily creates one store and one proxy that share it, so commands arriving through the runtime
 * URI and direct store calls see the same data. registerProxy() must be called before the engine
 * can route runtime commands. restoreStore() replaces the store's contents in place, so the
 * reference the proxy holds stays valid.
 */
package com.baidu.xlife.config;

import android.os.Bundle;

import com.baidu.xlife.engine.command.EngineManager;

/**
 * 运行时配置存储及处理相应命令的实例，使用单例模式.
 */
public class RuntimeConfigManager {
	/**
	 * 实例变量.
	 */
	private static RuntimeConfigManager instance;
	/**
	 * 运行时配置存储
	 */
	private RuntimeConfigStore store;
	
	/**
	 * 运行时配置代理实例.
	 */
	private RuntimeConfigProxy proxy;

	private RuntimeConfigManager() {
		store = new RuntimeConfigStore();
		proxy = new RuntimeConfigProxy(store);
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two managers holding different
	 * stores.
	 */
	public synchronized static RuntimeConfigManager getInstance() {
		if (instance == null) {
			instance = new RuntimeConfigManager();
		}
		return instance;
	}

	public void restoreStore(Bundle b) {
		store.fromBundle(b);
	}
	/**
	 * 运行时配置代理注册
	 */
	public void registerProxy() {
		EngineManager.getInstance().registerProcessor("content://com.baidu.xlife/runtime", proxy);
	}
	
	public RuntimeConfigStore getStore(){
		return store;
	}

}
