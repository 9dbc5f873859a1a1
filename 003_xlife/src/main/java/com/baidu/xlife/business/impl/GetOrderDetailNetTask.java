/*
 * Fetches the detail of one order. order_id is taken from the bundle at construction. Once execute
 * has confirmed that provider and order id are both non-empty, order_id is appended and the base
 * adds city and provider and sends the request. An empty value gives onError(100001, ...) and
 * null.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**获取订单详情 接口  */
public class GetOrderDetailNetTask extends MovieBaseNetTask {
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "PlaceOrderNetTask");
	
    protected static String path = "/movie/v1/order/detail";
    private String orderId; 
    
	public GetOrderDetailNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;

		this.orderId = bundle.getString("order_id");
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
