/*
 * Sends an order-remove request for the order_id taken from the bundle when the task is built.
 * execute reports an empty provider or order id with onError(100001, ...) and returns null without
 * contacting the base. Otherwise it appends order_id and delegates.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class CancelOrderNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "PlaceOrderNetTask");
	
    protected static String path = "/movie/v1/order/remove";
    private String orderId;
    
	public CancelOrderNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		// Read once here, so later changes to the bundle do not reach this task.
		orderId = bundle.getString("order_id");
	}
	
	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;
		
		if (TextUtils.isEmpty(providerId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "provider_id"));
			return resp;
		}
		if (TextUtils.isEmpty(orderId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "order_id"));
			return resp;
		}
		
		addParams("order_id", orderId);
		
		resp = super.execute();
		return resp;
	}
}
