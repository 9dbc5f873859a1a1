/*
 * Fetches the cinema filter options for a city. The only task-specific rule is that execute
 * refuses an empty city_id, reporting code 100001 through the callback and returning null.
 * Otherwise the base adds city and provider and performs the request.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**获取影院筛选信息 接口 */
public class GetCinemaFilterNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCinemaFilterNetTask");
	
    protected static String path = "/movie/v1/cinema/filter";

	public GetCinemaFilterNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
	}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;
		
		if (TextUtils.isEmpty(cityId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "city_id"));
			return resp;
		}
		
		resp = super.execute();
		return resp;
	}
}
