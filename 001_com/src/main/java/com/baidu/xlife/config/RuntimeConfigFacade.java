package com.baidu.xlife.config;

import android.os.Bundle;

/**
 * 运行时配置类，内部将调用转发至运行时配置存储.
 */
public class RuntimeConfigFacade {

	/**
	 * 运行时配置管理类.
	 */
	private RuntimeConfigManager manager;

	/**
	 * All facades share the singleton's store, so changes are visible across instances.
	 */
	public RuntimeConfigFacade() {
		manager = RuntimeConfigManager.getInstance();
	}

	/**
	 * 关闭运行时配置
	 * @param configItem 配置项
	 */
	public void close(String configItem) {
		manager.getStore().close(configItem);
	}

	/**
	 * 打开运行时配置
	 * @param configItem 配置项
	 * @param runtimeInfo bundle封装运行时信息
	 */
	public void open(String configItem, Bundle runtimeInfo) {
		manager.getStore().open(configItem, runtimeInfo);
	}

	/**
	 * 获取运行时配置信息
	 * @param configItem 配置项
	 * @return 运行时信息，不存在时返回空的bundle
	 */
	public Bundle get(String configItem) {
		// Unlike the proxy's get command, this never returns null.
		Bundle b = manager.getStore().get(configItem);
		return b == null ? new Bundle() : b;
	}

	/**
	 * 获取配置是否已打开
	 * @param configItem 配置项
	 * @return 配置是否已打开
	 */
	public boolean isOpen(String configItem) {
		return manager.getStore().isOpen(configItem);
	}

}
