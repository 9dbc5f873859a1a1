/*
 * Lists movie orders from the order-list path, with every parameter fixed at construction. Paging
 * is added in json mode when both page values exist, and status is added when it is non-empty.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/** 获取订单列表*/
public class GetMovieOrderNetTask extends MovieBaseNetTask {
	
	public static ILogger logger = LoggerFactory.getLogger("Engine", "GetMovieOrder");
	
    protected static String path = "/movie/v1/order/list";
    private String pageNo;
    private String pageSize;
    private String status;


	public GetMovieOrderNetTask(Bundle bundle, MovieCallback callback) {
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

		this.status = bundle.getString("status");
		if (!TextUtils.isEmpty(status)) {
			addParams("status", status);
		}
	}

	@Override
	public NetTask.XlifeHttpResponse execute() {
		// Nothing is validated here. The call goes straight to the base, which adds city and
		// provider and turns any exception into an empty response object. This method adds no null
		// return of its own.
		NetTask.XlifeHttpResponse resp = null;
		resp = super.execute();
		return resp;
	}
}
