/*
 * Lists either now-showing or upcoming movies, choosing the path from the MovieType given to the
 * constructor. It attaches paging in json mode when both page values are present. execute only
 * needs a non-empty city_id before delegating to the base signed GET.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.movieplugin.data.Constant.MovieType;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class GetCategoryUrlNetTask extends MovieBaseNetTask {
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCategoryUrlNetTask");
		
	 protected static String onShowPath = "/movie/v1/movie/onshowlist";
	 protected static String upComePath = "/movie/v1/movie/upcomelist";
	
    private String pageNo;
    private String pageSize;
    
    
	public GetCategoryUrlNetTask(Bundle bundle, MovieType type, MovieCallback callback) {
		// The empty path passed up is replaced at once by setUrl. Any type other than UP_COME
		// falls back to the on-show path. A null type throws NullPointerException at the switch.
		super(bundle, "");
		switch(type){
		case ON_SHOW:
			setUrl(onShowPath);
			break;
		case UP_COME:
			setUrl(upComePath);
			break;
		default:
			setUrl(onShowPath);
			break;
		}
		
		this.callback = callback;
		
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
		
		resp = super.execute();
		return resp;
	}
}
