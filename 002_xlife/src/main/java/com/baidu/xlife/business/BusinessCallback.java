package com.baidu.xlife.business;

/**
 * Receives the outcome of a BusinessApi call; implementations call exactly one method per request.
 */
public interface BusinessCallback {

    /**
     *  处理业务异常
     * @param errorCode       Xlife预留的错误码
     * @param errorMessage    错误消息
     */
	public void onError(int errorCode, String errorMessage);

	/**
	 *  处理业务完成
	 * @param dataType    数据的类型
	 * @param data       要返回的数据
	 */
	public void onBusinessFinish(String dataType, String data);
	
}
