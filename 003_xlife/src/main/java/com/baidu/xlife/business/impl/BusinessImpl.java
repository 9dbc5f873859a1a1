/*
 * Sends an order-confirm request for the order_id read from the bundle at construction. execute
 * rejects an empty provider or order id through onError(100001, ...) and returns null. Otherwise
 * it appends order_id and lets the base add city and provider and perform the signed GET.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/** 交易确认订单 接口 */
public class BusinessImpl extends MovieBaseNetTask{
	public static ILogger logger = LoggerFactory.getLogger("Engine", "ConfirmMovieOrderNetTask");
	
    protected static String path = "/movie/v1/order/confirm";
    private String orderId;
    
	public BusinessImpl(Bundle bundle, MovieCallback callback) {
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
		
		// Appended only after both checks pass, so a rejected call adds no parameter.
		addParams("order_id", orderId);
		
		resp = super.execute();
		return resp;
	}
}
