/*
 * Shared base for the movie requests. It fixes each request as a signed GET to the given path and
 * reads city_id, provider_id and the option flag from the bundle. It sets mDataType before any
 * subclass constructor body runs, which lets subclasses decide on paging there. It holds the
 * callback that subclasses assign and use for validation errors.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class MovieBaseNetTask extends BaseSignedNetTask {
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "MovieBaseNetTask");

	public String cityId;
	public String providerId;
	public MovieCallback callback;
	
	public MovieBaseNetTask(Bundle bundle, String path) {
		super(NetTask.RequestType.GET, path);
		this.cityId = bundle.getString("city_id");
		this.providerId = bundle.getString("provider_id");
		// An absent or empty provider_id becomes "baidu_movie". The subclasses' provider checks
		// therefore trip only if the public field is emptied afterwards.
		if(TextUtils.isEmpty(providerId)){
			providerId = "baidu_movie";
		}
		String option = bundle.getString("option");
		// 返回数据类型
		this.mDataType = "json";
		// option 为 showView 时返回 url
		if ("showView".equalsIgnoreCase(option)) {
			this.mDataType = "url";
		}
	}
	
	
	/**
	 * Subclasses call this after their own checks, and it appends city_id and provider_id last.
	 * Callers see null only from a subclass's failed validation.
	 */
	@Override
	public NetTask.XlifeHttpResponse execute(){
		addParams("city_id", cityId);
		addParams("provider_id", providerId);
		NetTask.XlifeHttpResponse resp = null;
		try {
			resp = super.execute();
		} catch (Exception e) {
			// An exception from the signed request is logged and replaced by an empty response
			// object instead of propagating.
			resp = this.new XlifeHttpResponse();
			logger.e(e.getMessage(), e);
		}
		return resp;
	}
}
