/*
 * Requests the screenings of one movie, with the same filters as the cinema list. The constructor
 * records movie_id straight away, then paging when the data type is json and both page values are
 * set, then each non-empty filter: district, area, subway line, subway station, brand and sort
 * type. execute only checks city, provider and movie id, in that order, before delegating. An
 * empty movie id is caught there even though the parameter was already added.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/** 获取影片排期 接口 */
public class GetMovieScheduleNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetMovieScheduleNetTask");
	
    protected static String path = "/movie/v1/movie/schedule";
    private String movieId;
    private String pageNo;
	private String pageSize;
	private String districtId;
	private String areaId;
	private String subwayLineId;
	private String subwayStationId;
	private String brandId;
	private String sortType;
	
	public GetMovieScheduleNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		this.movieId = bundle.getString("movie_id");
		addParams("movie_id", movieId);
		this.pageNo = bundle.getString("page_no");
		this.pageSize = bundle.getString("page_size");
		// With option "showView" the base selects url mode, and paging is skipped entirely. In
		// json mode, page_no "2" with page_size "20" adds both, but page_no alone adds neither.
		if (mDataType.equals("json")) {
			if (!TextUtils.isEmpty(pageNo) && !TextUtils.isEmpty(pageSize)) {
				addParams("page_no", pageNo);
				addParams("page_size", pageSize);
			}
		}
		// An absent or empty filter adds no parameter, so the request carries only the filters the
		// caller set.
		this.districtId = bundle.getString("district_id");
		if (!TextUtils.isEmpty(districtId)) {
			addParams("district_id", districtId);
		}
		this.areaId = bundle.getString("area_id");
		if (!TextUtils.isEmpty(areaId)) {
			addParams("area_id", areaId);
		}
		this.subwayLineId = bundle.getString("subway_line_id");
		if (!TextUtils.isEmpty(subwayLineId)) {
			addParams("subway_line_id", subwayLineId);
		}
		this.subwayStationId = bundle.getString("subway_station_id");
		if (!TextUtils.isEmpty(subwayStationId)) {
			addParams("subway_station_id", subwayStationId);
		}
		this.brandId = bundle.getString("brand_id");
		if (!TextUtils.isEmpty(brandId)) {
			addParams("brand_id", brandId);
		}
		this.sortType = bundle.getString("sort_type");
		if (!TextUtils.isEmpty(sortType)) {
			addParams("sort_type", sortType);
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
		if (TextUtils.isEmpty(movieId)) {
			this.callback.onError(100001, String.format("param [ %s ] is null", "movie_id"));
			return resp;
		}

		resp = super.execute();
		return resp;
	}
}
