/*
 * Keeps one shared manager tied to a single Context. When the runtime config enables the load
 * dialog, the manager also holds one LoadProgressDialog built from the configured animation and
 * drawable ids. Asking with a different Context destroys the current manager and its dialog before
 * a new one is created, and show and dismiss do nothing when no dialog was built.
 */
package com.baidu.xlife.hostweb.component;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.config.RuntimeConfigStore;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * 持有context，按运行配置初始化加载进度对话框
 */
public class WebActivityDialogManager {
	private ILogger logger = LoggerFactory.getLogger("hostweb.component", "WebActivityDialogManager");
	private Context context;
	/**
	 * volatile so that the unlocked first read in getProgressDialogManager sees a fully built
	 * instance.
	 */
	private static volatile WebActivityDialogManager instance;
	private LoadProgressDialog dialog;

	private WebActivityDialogManager(Context context) {
		this.context = context;
		updateDialog();
	}

	public static  WebActivityDialogManager getProgressDialogManager(
			Context context) {
		WebActivityDialogManager current = instance;
		// Contexts are compared by identity. The check is repeated inside the lock so that two
		// threads asking with the same new Context build only one manager.
		if (current == null || current.context != context) {
			synchronized (WebActivityDialogManager.class) {
				current = instance;
				if (current == null || current.context != context) {
					if (current != null) {
						current.destory();
					}
					current = new WebActivityDialogManager(context);
					instance = current;
				}
			}
		}
		return current;
	}

	public void destory() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		context =null;
		// Clearing the static instance makes the next getProgressDialogManager call build a fresh
		// manager, even with the same Context.
		instance = null;
	}

	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 对话框是否展示
	 */
	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public void showProgressDialog() {
		if (dialog != null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 更新进度对话框配置
	 */
	public void updateDialog() {

		// 容错处理
		if (context == null) {
			logger.e("context is null");
			return;
		}

		RuntimeConfigStore runconfigPrivider = RuntimeConfigManager
				.getInstance().getStore();
		if (runconfigPrivider.isOpen("xlife_web_activity_load_dialog")) {

			Bundle progressBundle = runconfigPrivider
					.get("xlife_web_activity_load_dialog");
			int animDrawable = progressBundle.getInt(
					"animId", 0);
			int drawable = progressBundle.getInt(
					"drawableResource", 0);

			// animId is required and drawableResource is optional; a 0 drawable selects frame mode
			// in LoadProgressDialog.
			if (animDrawable == 0) {
				logger.e("anim id is null");
				return;
			}

			dialog = new LoadProgressDialog(context, animDrawable,
					drawable);
		}

	}
}
