/*
 * Requests the cinema detail path for one cinema. The constructor stores cinema_id, and the base
 * class reads city and provider. execute checks city, provider and cinema in that order, then
 * appends cinema_id and delegates to the base request. An empty value is reported through the
 * callback with code 100001 and gives a null result instead of a response.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**获取影院详情 接口 */
public class AsyncNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCinemaDetailNetTask");
	
    protected static String path = "/movie/v1/cinema/detail";
    private String cinemaId;
    
	public AsyncNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		this.cinemaId = bundle.getString("cinema_id");

	}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;
		
		// The first empty parameter ends the checks, so each call raises at most one onError.
		if (TextUtils.isEmpty(cityId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "city_id"));
			return resp;
		}
		if (TextUtils.isEmpty(providerId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "provider_id"));
			return resp;
		}
		if (TextUtils.isEmpty(cinemaId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "cinema_id"));
			return resp;
		}
		addParams("cinema_id", cinemaId);
		resp = super.execute();
		return resp;
	}
}
