/*
 * Implements MovieService by handing every call to a small task object that holds this instance,
 * the callback and the bundle, then starting it with prepareConnection. The tasks pass their HTTP
 * responses back to handleResponse. handleResponse turns the status code, the body and the JSON
 * errno field into onBusinessFinish or onError calls on the caller's callback. The class keeps no
 * per-request state; its only field is a static logger.
 */
package com.baidu.xlife.movieplugin.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.movieplugin.business.MovieService;
import com.baidu.xlife.movieplugin.data.Constant.MovieType;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MovieBusinessImpl implements MovieService {

	/**
	 * Responses with a status from 200 through 307 inclusive are parsed; any other status, such as
	 * 404 or 500, reports 100002 "net work error". A null response returns with no callback at
	 * all.
	 */
	protected void handleResponse(NetTask.XlifeHttpResponse response,
			MovieCallback callback) {
		if (response == null) {
			return;
		}
		try {
			if (response.responseCode < HttpURLConnection.HTTP_OK
					|| response.responseCode > 307) {
				response.getContent();
				callback.onError(100002, "net work error");
			} else {
				String responseData = response.getContent();
				// An empty body inside the accepted status range is treated like a network
				// failure, with code 100002.
				if (TextUtils.isEmpty(responseData)) {
					callback.onError(100002, "net work error");
				} else {
					LOGGER.i("net task responseData------>" + responseData);
					// A body that is not a JSON object throws here and ends in the catch block
					// below, again reported as 100002.
					JSONObject jo = new JSONObject(responseData);
				    if (checkErrno(callback, jo)) {
						String tag = jo.optString("data_type");
						String data = jo.optString("data");
						// optString gives "" for a missing key, so data that is absent, empty or
						// the literal text null is replaced by "{}". For example,
						// {"errno":0,"data_type":"list"} yields onBusinessFinish("list", "{}").
						if ("null".equals(data) || TextUtils.isEmpty(data)) {
							data = new JSONObject().toString();
						}
						callback.onBusinessFinish(tag, data);
					}
				}
			}
		} catch (Exception e) { 
			// Any exception in the try block, including one thrown by the callback's own
			// onBusinessFinish, is logged and reported as 100002.
			LOGGER.e(e.getMessage(), e);
			callback.onError(100002, "net work error");
		}
	}

	/**
	 * Returns true when errno is 0, and optInt yields 0 for a missing errno, so such a response
	 * counts as success. Otherwise it reports the server's errno and errmsg (for example,
	 * onError(2001, "x")), logs the request_id and returns false.
	 */
	private boolean checkErrno(MovieCallback callback, JSONObject jo) {
		// 检查正确性
		int errno = jo.optInt("errno");
		if (errno != 0) {
			String errmsg = jo.optString("errmsg");
			callback.onError(errno, errmsg);
			String requestid = jo.optString("request_id");
			LOGGER.e("errno:" + errno 
					+ "   errorMsg:" + errmsg
					+ "   request_id:" + requestid);
			return false;
		}

		return true;
	}

	public static final ILogger LOGGER = LoggerFactory.getLogger("xlife",
			"MovieBusinessImpl");

	@Override
	public void queryMovies(MovieCallback callback, Bundle bundle) {
		QueryMoviesTask movies= new QueryMoviesTask(MovieBusinessImpl.this, callback, bundle);
		movies.prepareConnection();
	}
	@Override
	public void queryMoviesByType(MovieCallback callback, Bundle bundle,
			MovieType movieType) {
		QueryMoviesByTypeTask moviesType = new QueryMoviesByTypeTask(MovieBusinessImpl.this, callback, bundle, movieType);
		moviesType.prepareConnection();
	}
	@Override
	public void queryCinemas(MovieCallback callback, Bundle bundle) {
		QueryCinemasTask cinemas = new QueryCinemasTask(MovieBusinessImpl.this, callback, bundle);
		cinemas.prepareConnection();
	}
	@Override
	public void queryShowtimes(MovieCallback callback, Bundle bundle) {
		QueryShowtimesTask showtimes = new QueryShowtimesTask(MovieBusinessImpl.this, callback, bundle);
		showtimes.prepareConnection();
	}
	@Override
	public void queryCinemaDetail(MovieCallback callback, Bundle bundle) {
		QueryCinemaDetailTask cinemaDetail= new QueryCinemaDetailTask(MovieBusinessImpl.this,callback, bundle);
		cinemaDetail.prepareConnection();
	}
	@Override
	public void queryFilms(MovieCallback callback, Bundle bundle) {
		QueryFilmsTask films = new QueryFilmsTask(MovieBusinessImpl.this, callback, bundle);
		films.prepareConnection();
	}
	@Override
	public void queryOrders(MovieCallback callback, Bundle bundle) {
		QueryOrdersTask orders = new QueryOrdersTask(MovieBusinessImpl.this, callback, bundle);
		orders.prepareConnection();
	}
	@Override
	public void queryOrderDetail(MovieCallback callback, Bundle bundle) {
		// queryOrderDetail runs QueryOrderDetailTaskP, while queryPayment below runs
		// QueryOrderDetailTask.
		QueryOrderDetailTaskP orderDetail = new QueryOrderDetailTaskP(MovieBusinessImpl.this, callback, bundle);
		orderDetail.prepareConnection();
	}
	@Override
	public void queryOrderStatus(MovieCallback callback, Bundle bundle) {
		QueryOrderStatusTask orderStatus = new QueryOrderStatusTask(MovieBusinessImpl.this, callback, bundle);
		orderStatus.prepareConnection();
	}
	@Override
	public void queryCoupons(MovieCallback callback, Bundle bundle) {
		QueryCouponsTask coupons = new QueryCouponsTask(MovieBusinessImpl.this,callback, bundle);
		coupons.prepareConnection();
	}
	@Override
	public void queryCities(MovieCallback callback, Bundle bundle) {
		QueryCitiesTask city = new QueryCitiesTask(MovieBusinessImpl.this, callback, bundle);
		city.prepareConnection();
	}
	@Override
	public void placeOrder(MovieCallback callback, Bundle bundle) {
		PlaceOrderTask place = new PlaceOrderTask(MovieBusinessImpl.this, callback, bundle);
		place.prepareConnection();
	}
	@Override
	public void queryComments(MovieCallback callback, Bundle bundle) {
		QueryCommentsTask comments = new QueryCommentsTask(MovieBusinessImpl.this, callback, bundle);
		comments.prepareConnection();
	}
	@Override
	public void queryPayment(MovieCallback callback, Bundle bundle) {
		QueryOrderDetailTask payment = new QueryOrderDetailTask(MovieBusinessImpl.this, callback, bundle);
		payment.prepareConnection();
	}
	@Override
	public void queryTickets(MovieCallback callback, Bundle bundle) {
		QueryTicketsTask tickets = new QueryTicketsTask(MovieBusinessImpl.this, callback, bundle);
		tickets.prepareConnection();
	}
	@Override
	public void cancelOrder(MovieCallback callback, Bundle bundle) {
		CancelOrderTask cancel = new CancelOrderTask (MovieBusinessImpl.this, callback, bundle);
		cancel.prepareConnection();
	}
	
}
