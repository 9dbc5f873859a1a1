package com.baidu.xlife;

import org.json.JSONObject;

/**
 * All interface callbacks will bring JSONObject. This object's structure:<br>
 * <pre><code> 
 * 	{
 * 		type: 0 /*state, update,finish or error is set to zero, or other int value, means business diffrentiation* /,
 * 		state: 0 /*is set to : STATE_ON_PAGE_START,STATE_ON_PAGE_FINISH,STATE_ON_ERROR,STATE_ON_WEBVIEW_FINISH, the state on onUpdate is useful * /,
 * 		errno: 0,
 * 		msg: "",
 * 		data: {} /*object or array, when state is set to error, then data is null * /
 * 	}
 * </pre></code>
 * 
 * 
 */
public interface ILifeCallback {

    /**
     * Notice the business layer to start session
     * @param object information of webview callback
     */
    void onPreExecute(JSONObject object);

	/**
	 * All time is not feel first, last, should be given to the execution of the process
	 *
	 * @param object information of webview callback
	 */
	void onUpdate(JSONObject object);

	/**
	 * When all the services is over, it will receive this message
	 *
	 * @param object information of webview callback
	 */
	void onFinish(JSONObject object);

	/**
	 * Exceptions occurred during operation, such as network exceptions, file parsing exceptions, no parameters, will be returned
	 *
	 * @param object information of webview callback
	 */
	void onError(JSONObject object);
}
