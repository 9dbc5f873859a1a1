/*
 * Pairs numeric error codes with message texts that LifeException and callback error objects
 * carry. Codes starting 1000 cover common failures and codes starting 1010 cover the engine.
 * Messages holding %s are templates that callers fill with String.format.
 */
package com.baidu.xlife;

/**
 * 错误码和错误信息
 * 
 * 
 */
public class Error {
	// common error code
	public static final int ERROR_COMMON_UNKNOWN = 100000;
	/**
	 * LifeClient.init uses this with MESSAGE_PARAM_NULL formatted with "context", giving "param [
	 * context ] is null".
	 */
	public static final int ERROR_PARAM_NULL = 100001;
	public static final int ERROR_NET_WORK = 100002;
	public static final int ERROR_TEMPORARILY_NOT_SUPPROTED = 100003;
	public static final int ERROR_ACTION = 100004;
	public static final int ERROR_SYSTEM = 100005;
	public static final int ERROR_RESOUCE = 100006;
	public static final int ERROR_PARAM_INVALID = 100007;
    public static final int ERROR_WITHOUT_REQUIRED_PERMISSION = 100008;
    /**
     * LifeClient.init reports this code when PermissionUtil finds denied entries in its optional
     * permission list.
     */
    public static final int ERROR_WITHOUT_OPTIONAL_PERMISSION = 100009;

    // common error message
	public static final String MESSAGE_PARAM_NULL = "param [ %s ] is null";
	public static final String MESSAGE_PARAM_INVALID = "param [ %s ] is invalid";
	public static final String MESSAGE_NET_WORK = "net work error";
	public static final String MESSAGE_TEMPORARILY_NOT_SUPPROTED = "Temporarily not supported";
	public static final String MESSAGE_ACTION = "action not standard";
	public static final String MESSAGE_ERROR_RESOUCE = "resouce error";
	public static final String MESSAGE_NOT_FOUND_HOMEPAGE = "not found homepage";
	public static final String MESSAGE_GET_CITY = "fail to get cities";
    /**
     * %s receives Arrays.toString of the denied permissions, for example
     * "[android.permission.READ_PHONE_STATE]".
     */
    public static final String MESSAGE_WITHOUT_REQUIRED_PERMISSION = "without required permission :  %s";
    public static final String MESSAGE_WITHOUT_OPTIONAL_PERMISSION = "without optional permission :  %s";

    // engine error code
	public static final int ERROR_ENGINE_UNKNOWN = 101000;
	/**
	 * LifeClient.execute throws this whenever init has not completed or close has run since.
	 */
	public static final int ERROR_UNINITIALIZED = 101001;
	/**
	 * LifeClient.init throws this when UpgradeManager.initLocalConfig returns false.
	 */
	public static final int ERROR_LOAD_CONFIG = 101002;
	public static final int ERROR_GET_CITY = 101003;
	/**
	 * Used by LifeClient.execute for an xlife URI that XlifeUri reports as invalid;
	 * MESSAGE_ERROR_URI_ILLEGAL is joined with the parser's own message by " : ".
	 */
	public static final int ERROR_URI_ILLEGAL = 101004;
	public static final int ERROR_GET_CITY_ID = 101005;
	public static final int ERROR_NOT_FOUND_HOMEPAGE = 101006;

	// engine error message
	public static final String MESSAGE_UNINITIALIZED = "uninitialized error.";
	public static final String MESSAGE_LOAD_CONFIG = "load config error!";
	public static final String MESSAGE_ERROR_URI_ILLEGAL = "URI address illegal";
	public static final String MESSAGE_ERROR_GET_CITY_ID = "fail to get cityid";
}
