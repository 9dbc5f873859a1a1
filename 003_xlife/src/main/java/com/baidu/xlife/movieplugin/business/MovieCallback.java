/*
 * Receives request results: tagged data, or an error number and message.
 */
package com.baidu.xlife.movieplugin.business;

public interface MovieCallback {
	
	/**
	 * 业务处理成功回调
	 * 
	 */
	void onBusinessFinish(String dataTag, String data);

	/**
	 * 异常返回调
	 */
	void onError(int errno, String errmsg);
}
