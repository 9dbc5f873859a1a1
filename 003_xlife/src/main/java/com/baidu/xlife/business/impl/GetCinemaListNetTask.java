/*
 * Builds a cinema-list query for a city from the bundle. The constructor copies paging (json mode
 * only, and only when both page_no and page_size are set). It then copies each optional filter:
 * district, area, subway line, subway station, brand and sort type. Empty filters are left out of
 * the request rather than sent blank. execute requires city_id and then delegates to the base,
 * which appends city and provider.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/** 获取影院列表 接口*/
public class GetCinemaListNetTask extends MovieBaseNetTask{
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCinemaListNetTask");
	
    protected static String path = "/movie/v1/cinema/list";
    private String pageNo;
	private String pageSize;
	private String districtId;
	private String areaId;
	private String subwayLineId;
	private String subwayStationId;
	private String brandId;
	private String sortType;
	
	public GetCinemaListNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, path);
		this.callback = callback;
		
		this.pageNo = bundle.getString("page_no");
		this.pageSize = bundle.getString("page_size");
		if (mDataType.equals("json")) {
			if (!TextUtils.isEmpty(pageNo) && !TextUtils.isEmpty(pageSize)) {
				addParams("page_no", pageNo);
				addParams("page_size", pageSize);
			}
		}
		
		// Filters are independent of each other. For example, district_id "5" with an empty
		// area_id sends district_id=5 and no area_id. All of them are fixed here, so execute only
		// has to check the city.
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
		
		resp = super.execute();
		return resp;
	}
}
