/*
 * Deprecated holder of named runtime options, each with its own Bundle of settings, that forwards
 * every call to its RuntimeConfigFacade. OPTION_ constants name the options and KEY_ constants
 * name entries inside an option's Bundle. LifeClient.setLifeRuntimeConfig ignores instances of
 * this class.
 */
package com.baidu.xlife;

import android.os.Bundle;

import com.baidu.xlife.config.RuntimeConfigFacade;

@Deprecated
public class LifeRuntimeConfig {
	// 配制的KEY
	public final static String OPTION_HTML_QUICK_EXIT_VIEW = "xlife_html_quick_exit_view";
	public final static String OPTION_HTML_LOAD_DIALOG = "xlife_html_loading_dialog";
	public final static String OPTION_HTML_PROGRESS_BAR = "xlife_html_progress_bar";
	public final static String OPTION_WEBACTIVITY_LOAD_DIALOG = "xlife_web_activity_load_dialog";
	public final static String OPTION_STATUS_BAR = "status_bar";

	/**
	 * Created with each LifeRuntimeConfig; open, close, get and isOpen all go through this one
	 * object.
	 */
	private RuntimeConfigFacade optionManager = new RuntimeConfigFacade();
	// 配制的KEY的具体配制内容项的KEY
	public static final String KEY_CONFIG_ITEM = "configItem";
	public static final String KEY_VIEW_ID = "viewId";
	public static final String KEY_LAYOUT_ID = "layoutId";
	public static final String KEY_ANIM_ID = "animId";
	public static final String KEY_GRAVITY = "gravity";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_STATUSBAR_RESOURCE_ID = "statusBarTintResourceID";
	public static final String KEY_STATUSBAR_ALPHA = "statusBarAlpha";

	/**
	 * option is expected to be one of the OPTION_ names and config a Bundle keyed by the KEY_
	 * constants; both are passed on unchanged.
	 */
	public void open(String option, Bundle config) {
		optionManager.open(option, config);
	}

	public void close(String option) {
		optionManager.close(option);
	}

	public Bundle getTheOptionConfig(String option) {
		return optionManager.get(option);
	}

	public boolean checkTheOptionIsOpen(String option) {
		return optionManager.isOpen(option);
	}
}
