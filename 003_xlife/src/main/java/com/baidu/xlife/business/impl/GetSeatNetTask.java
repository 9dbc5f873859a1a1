/*
 * Fetches the seat map for one screening, identified by movie, cinema, seq_id, datestamp and
 * second_from, all read at construction. execute checks provider and then each of these in a fixed
 * order, stopping at the first empty one with onError(100001, ...) and a null result. Only when
 * all pass does it append the five values and delegate to the base request.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/** 获取座位 接口*/
public class GetSeatNetTask extends MovieBaseNetTask {
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetSeatNetTask");
	
    protected static String path = "/movie/v1/screening/seat";
    private String movieId;
    private String cinemaId;
    private String seqId;
    private String datestamp;
    private String secondFrom;
    

	public GetSeatNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;

		this.movieId = bundle.getString("movie_id");
		this.cinemaId = bundle.getString("cinema_id");
		this.seqId= bundle.getString("seq_id");
		// The datestamp is stored in the bundle as a long and turned into decimal text.
		// Bundle.getLong returns 0 for a missing key, so an absent datestamp becomes "0", which is
		// not empty.
		this.datestamp = "" + bundle.getLong("datestamp");
		this.secondFrom = bundle.getString("second_from");

	}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		NetTask.XlifeHttpResponse resp = null;
		
		if (TextUtils.isEmpty(providerId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "provider_id"));
			return resp;
		}
		if (TextUtils.isEmpty(movieId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "movie_id"));
			return resp;
		}
		if (TextUtils.isEmpty(cinemaId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "cinema_id"));
			return resp;
		}
		if (TextUtils.isEmpty(seqId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "seq_id"));
			return resp;
		}
		if (TextUtils.isEmpty(datestamp)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "datestamp"));
			return resp;
		}
		if (TextUtils.isEmpty(secondFrom)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "second_from"));
			return resp;
		}
		
		addParams("movie_id", movieId);
		addParams("cinema_id", cinemaId);
		addParams("seq_id", seqId);
		addParams("datestamp", datestamp);
		addParams("second_from", secondFrom);
		
		resp = super.execute();
		return resp;
	}
}
