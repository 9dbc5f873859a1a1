/*
 * Enables four push-service components of this app, but only while a stored flag says they are not
 * yet enabled. They are enabled at once in debug mode; otherwise only after more than fifteen days
 * since a first launch time kept in the same preferences file. The first release-mode call only
 * stores that time, and later calls compare against it. The enabled flag is saved only after every
 * enable call succeeds, so a failure leaves the check to run again on the next call.
 */
package com.baidu.xlife.utils;

import android.content.ComponentName;
import android.content.Context;

import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class PushComponentHelper {

	private static final ILogger logger = LoggerFactory.getLogger("utils", "TestHelper");

	public static void updateComponentState(Context mContext) {
		boolean state = ShareprefrenceUtil.getBoolean(mContext, "xlife", "key_component_enable");
		if (state) {
			logger.v("Manifest component is enabled.");
		} else {
			if (DebugManager.isDebug()) {
				// 如果是debug模式，立即enable业务包中的组件
				logger.v("Is debugging. set component enabled.");
				enablePushComponents(mContext);
			} else {
				// A stored 0 means no launch time has been saved yet; otherwise the elapsed time
				// is compared with 15 * 24 * 3600 * 1000 = 1,296,000,000 ms, which still fits in
				// an int.
				long first_launch = ShareprefrenceUtil.getLong(mContext, "xlife", "key_first_launch_time");
				if (first_launch == 0) {
					// 如果是当前app第一次启动，保存当前时间
					logger.v("save launch time.");
					ShareprefrenceUtil.saveLong(mContext, "xlife", "key_first_launch_time", System.currentTimeMillis());
				} else if (System.currentTimeMillis() - first_launch > 15 * 24 * 3600 * 1000) {
					// 第一次启动后到现在已经超过15天, enable 组件
					logger.v("set component enabled.");
					enablePushComponents(mContext);
				} else {
					logger.v("interval:" + (System.currentTimeMillis() - first_launch));
				}
			}
		}
	}

	private static void enablePushComponents(Context mContext) {
		List<ComponentName> componentsList = new ArrayList<ComponentName>();
		componentsList.add(new ComponentName(mContext, "com.baidu.android.pushservice.PushServiceReceiver"));
		componentsList.add(new ComponentName(mContext, "com.baidu.android.pushservice.RegistrationReceiver"));
		componentsList.add(new ComponentName(mContext, "com.baidu.android.pushservice.PushService"));
		componentsList.add(new ComponentName(mContext, "com.baidu.android.pushservice.CommandService"));
		try {
			ComponentEnabler.setComponentsEnabled(mContext, componentsList, true);
		} catch (IllegalArgumentException e) {
			logger.e("IllegalArgumentException in setComponentEnabledSetting method", e);
			return;
		}
		ShareprefrenceUtil.saveBoolean(mContext, "xlife", "key_component_enable", true);
	}
}
