/*
 * Builds and sends the order-create request for the ORDER_CREATE_PATH endpoint. The constructor
 * copies movie_id, cinema_id, seq_id and seat_info out of the bundle. execute checks those four
 * values and the inherited providerId, adds the four as request parameters, and then delegates to
 * the base class's execute. If any value is missing, the request is not sent: the callback gets
 * error 100001 and execute returns null.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * @Description: 生成订单
 * @Package: com.baidu.xlife.business.impl.task
 * @FileName: PlaceOrderNetTask.java
 */
public class PlaceOrderNetTask extends MovieBaseNetTask {
	
	public static ILogger LOGGER = LoggerFactory.getLogger("Engine",
			"PlaceOrderNetTask");
	
	protected static String ORDER_CREATE_PATH = "/movie/v1/order/create";
	
	private String movieId;
	private String cinemaId;
	private String seqId;
	private String seatInfo;

	public PlaceOrderNetTask(Bundle bundle, MovieCallback callback) {
		super(bundle, ORDER_CREATE_PATH);
		this.callback = callback;
		
		// 获取参数
		this.movieId = bundle.getString("movie_id");
		this.cinemaId = bundle.getString("cinema_id");
		this.seqId = bundle.getString("seq_id");
		this.seatInfo = bundle.getString("seat_info");
	}
	

	@Override
	public NetTask.XlifeHttpResponse execute() {
		// 检查参数
		if (TextUtils.isEmpty(providerId)) {
			callback.onError(100001, String.format(
					"param [ %s ] is null",
					"provider_id"));
			return null;
		
		} else if (TextUtils.isEmpty(movieId)) {
			callback.onError(100001, String.format(
					"param [ %s ] is null", "movie_id"));
			return null;
			
		} else if (TextUtils.isEmpty(cinemaId)) {
			callback.onError(100001, String.format(
					"param [ %s ] is null", "cinema_id"));
			return null;
		
		} else if (TextUtils.isEmpty(seqId)) {
			callback.onError(100001, String.format(
					"param [ %s ] is null", "seq_id"));
			return null;
			
		} else if (TextUtils.isEmpty(seatInfo)) {
			callback.onError(100001, String.format(
					"param [ %s ] is null", "seat_info"));
			return null;
		}
		
		// Parameters are added only after every check passes, so a rejected call adds nothing to
		// the request.
		addParams("movie_id", movieId);
		addParams("cinema_id", cinemaId);
		addParams("seq_id", seqId);
		addParams("seat_info", seatInfo);
		
		return super.execute();
	}
	
}
