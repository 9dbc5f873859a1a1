/*
 * Fills a map with the common statistics fields. When the module config lists a statistics plugin,
 * it sends a getCommonStatisticsList command through EngineManager. If that returns a non-empty
 * map, it copies that map in and stops. Otherwise, and also when the command throws, it falls back
 * to device, channel, location and package fields read from IdentityManager.
 */
package com.baidu.xlife.utils;

import android.os.Bundle;

import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.LinkedHashMap;

public class StatisticsCollector {
	private final static ILogger logger = LoggerFactory.getLogger("statistics",
			"StatisticsManager");

	@SuppressWarnings("unchecked")
	public static void fillCommonStatistics(LinkedHashMap<String, String> map) {
		if (map == null) {
			map = new LinkedHashMap<String, String>();
		}

		// 如果有统计插件，执行插件 getCommonStatisticsList 获得公共协议
		if (UpgradeManager.getInstance().getModuleConfig()
				.hasModule("statistics")) {
			logger.d("-- fillCommonStatistics : find statistics plugin --");

			try {
				// The command carries only an action key; the target module is named by the
				// statistics argument to UriCommand.create.
				Bundle bundle = new Bundle();
				bundle.putString("action", "getCommonStatisticsList");

				// 根据uri和bundle数据创建命令实体
				UriCommand command = UriCommand.create(
						"statistics", bundle, null);

				// 获取统计数据
				LinkedHashMap<String, String> resultMap = (LinkedHashMap<String, String>) EngineManager
						.getInstance().execute(command);

				// 如果返回为空，则下面组合自身的
				if (resultMap != null && !resultMap.isEmpty()) {
					map.putAll(resultMap);
					// Returning here keeps the plugin's fields from being mixed with the
					// IdentityManager ones.
					return;
				}

			} catch (Exception e) {
				// The exception is only logged; control drops through to the IdentityManager
				// fallback.
				logger.e(e.getMessage(), e);
			}
		}

		// 通过身份管理得到
		IdentityManager identityManager = IdentityManager.getInstance();
		if (identityManager != null) {
			// Before IdentityManager is initialized nothing is added, so the map can come back
			// unchanged.
			if (identityManager.isInitialized()) {
				map.put("manu_id",
						identityManager.getManuId());
				map.put("channel",
						identityManager.getChannelId());
				map.put("cuid", identityManager.getCuid());
				map.put("device",
						identityManager.getDeviceId());
				map.put("model",
						identityManager.getDeviceModel());
				map.put("manufacturer",
						identityManager.getManufacturer());
				map.put("os", identityManager.getPlatform());
				map.put("os_version",
						identityManager.getOsVersion());
				map.put("v",
						identityManager.getSdkVersion());
				map.put("lat", identityManager.getLat());
				map.put("lng", identityManager.getLng());
				map.put("pkg_name",
						identityManager.getPkgName());
				map.put("client_type",
						identityManager.getSdkType());
			}
		}
	}
}
