/*
 * Names the string keys and values that callers put into the Bundle for LifeClient.execute, and
 * the int states reported to callbacks. LifeClient.getCityByLatLng builds its request from
 * KEY_ACTION set to ACTION_GET_CITY_ID_BY_LAT, plus KEY_LAT and KEY_LNG. Every constant is a
 * compile-time value, so changing one changes the text the engine receives.
 */
package com.baidu.xlife;

/**
 * 配置常量
 * 
 * 
 */
public class ConfigConstant {
	/**
	 * Bundle keys; ACTION_ values go under KEY_ACTION and OPTION_ values under KEY_OPTION, so a
	 * request reads like action=getCityByLatLng.
	 */
	public static final String KEY_ACTION = "action";
	public static final String KEY_OPTION = "option";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_PROVIDER_ID = "provider_id";
	public static final String KEY_CITY_ID = "city_id";
	public static final String KEY_OFFLINE = "offline";
	public static final String KEY_DEBUG = "debug";
	public static final String KEY_ERROR_MSG = "errmsg";
	public static final String KEY_ERRNO = "errno";
    public static final String KEY_PARAM_NETWORK_TIMEOUT =  "ParamNetworkTimeout";

	/**
	 * Keys differ from the error codes in Error with similar names; keep the two sets distinct
	 * when adding permission handling.
	 */
	public static final String KEY_WITHOUT_OPTIONAL_PERMISSIONS =  "without_optional_permissions";
	public static final String KEY_WITHOUT_REQUIRED_PERMISSIONS =  "without_required_permissions";
	public static final String ACTION_CLOSE_RUNTIME_CONFIG = "closeRuntimeConfig";
	public static final String ACTION_OPEN_RUNTIME_CONFIG = "openRuntimeConfig";
	public static final String ACTION_GET_RUNTIME_CONFIG = "getRuntimeConfig";
	public static final String ACTION_GET_CITY_ID_BY_LAT = "getCityByLatLng";
	public static final String OPTION_SHOW_VIEW = "showView";
    public static final String OPTION_GET_DATA = "getData";
    public static final String ACTION_CHECK_RUNTIME_CONFIG = "checkRuntimeConfig";

    public static final String ACTION_SET_PARAMETERS = "setParameters";


	public static final String ACTION_OPERATE_XLIFE_HOME_PAGE = "operateXlifeHomePage";
    /**
     * Values for the state field of the JSONObject given to ILifeCallback, as described on that
     * interface; they run 1 to 4, so 0 is never a valid state.
     */
    public static final int STATE_ON_PAGE_START = 1;
	public static final int STATE_ON_PAGE_FINISH = 2;

	public static final int STATE_ON_ERROR = 3;
	public static final int STATE_ON_WEBVIEW_FINISH = 4;

}
