/*
 * Fetches the detail of one movie. movie_id is added to the parameters in the constructor, before
 * it has been checked. execute then refuses an empty provider or movie id with onError(100001,
 * ...) and null. In that case the base request is never made, even though the parameter was
 * already recorded.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**获取影片详情 接口 */
public class GetMovieDetailNetTask extends MovieBaseNetTask {
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetMovieDetailNetTask");
	
    protected static String path = "/movie/v1/movie/detail";
    private String movieId;
    
	public GetMovieDetailNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		this.movieId = bundle.getString("movie_id");
		addParams("movie_id", movieId);

	}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;

		if (TextUtils.isEmpty(providerId)) {
			this.callback.onError(100001, String.format(
					"param [ %s ] is null", "provider_id"));
			return resp;
		}
		if (TextUtils.isEmpty(movieId)) {
			this.callback.onError(100001, String.format(
					"param [ %s ] is null", "movie_id"));
			return resp;
		}
		resp = super.execute();
		return resp;
	}
}
