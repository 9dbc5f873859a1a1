/*
 * Requests one cinema's screening schedule. Paging is attached at construction when the data type
 * is json and both values exist. cinema_id is checked and attached only in execute, after city and
 * provider pass. Any empty required value ends the call with onError(100001, ...) and a null
 * result.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/** 获取影院排期 接口 */
public class GetCinemaScheduleNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCinemaSchedule");
	
    protected static String path = "/movie/v1/cinema/schedule";
    private String cinemaId;
    private String pageNo;
    private String pageSize;
    
	public GetCinemaScheduleNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		this.cinemaId = bundle.getString("cinema_id");
		
		this.pageNo = bundle.getString("page_no");
		this.pageSize = bundle.getString("page_size");
		
		if (mDataType.equals("json")) {
			if (!TextUtils.isEmpty(pageNo) && !TextUtils.isEmpty(pageSize)) {
				addParams("page_no", pageNo);
				addParams("page_size", pageSize);
			}
		}
		
	
	}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;
		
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
		// Added here rather than in the constructor, so it is sent only once validation has
		// passed. The base then adds city_id and provider_id before the signed request.
		addParams("cinema_id", cinemaId);
		resp = super.execute();
		return resp;
	}
}
