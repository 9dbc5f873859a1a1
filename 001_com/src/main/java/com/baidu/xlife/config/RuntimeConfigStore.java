/*
 * Keeps one Bundle per config item in a map; an item counts as open only while it is in the map
 * and its bundle has "open" set to true. open() stores the caller's bundle itself after setting
 * that flag, and close() drops the entry. toBundle() and fromBundle() convert the whole map to and
 * from a single Bundle keyed by item.
 */
package com.baidu.xlife.config;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时配置存储，只负责存储和返回各配置项对应的bundle.
 */
public class RuntimeConfigStore {
	/**
	 * key为配置项，value为该配置项的运行时信息
	 */
	private Map<String, Bundle> bundles = new HashMap<String, Bundle>();;

	public Bundle toBundle() {
		Bundle result = new Bundle();
		for (Map.Entry<String, Bundle> entry : bundles.entrySet())
			result.putBundle(entry.getKey(), entry.getValue());
		return result;
	}

	/**
	 * Replaces the map instead of merging into it, so any item that is not in b is lost.
	 */
	public void fromBundle(Bundle b) {
		bundles = new HashMap<String, Bundle>();
		for (String key : b.keySet())
			bundles.put(key, b.getBundle(key));
	}

	public void close(String configItem) {
		if (bundles.containsKey(configItem)) {
			bundles.remove(configItem);
		}
	}

	public void open(String configItem, Bundle runtimeInfo) {
		runtimeInfo.putBoolean("open", true);
		bundles.put(configItem, runtimeInfo);
	}

	public Bundle get(String configItem) {
		return bundles.containsKey(configItem) ? bundles.get(configItem) : null;
	}

	public boolean isOpen(String configItem) {
		// Items that were never opened, or have been closed, read as false rather than failing.
		return bundles.containsKey(configItem) ? bundles.get(configItem).getBoolean("open", false) : false;
	}

}
