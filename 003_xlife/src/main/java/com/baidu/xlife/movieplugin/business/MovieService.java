/*
 * Declares the movie plugin's request operations. Each one takes a MovieCallback that receives the
 * outcome and a Bundle of request parameters, and queryMoviesByType also takes a
 * Constant.MovieType.
 */
package com.baidu.xlife.movieplugin.business;

import android.os.Bundle;

import com.baidu.xlife.movieplugin.data.Constant;

public interface MovieService {
	
	/**
	 * 查询影片
	 */
	void queryMovies(MovieCallback callback, Bundle bundle);
	
	/**
	 * 根据类型查询影片
	 */
	void queryMoviesByType(MovieCallback callback, Bundle bundle, Constant.MovieType movieType);
	
	/**
	 * 查询排期影院
	 */
	void queryCinemas(MovieCallback callback, Bundle bundle);
	
	/**
	 * 查询场次
	 */
	void queryShowtimes(MovieCallback callback, Bundle bundle);
	
	/**
	 * 查询影院
	 */
	void queryCinemaDetail(MovieCallback callback, Bundle bundle);
	
	/**
	 * 查询电影
	 */
	void queryFilms(MovieCallback callback, Bundle bundle);
	
	/**
	 * 查询订单
	 */
	void queryOrders(MovieCallback callback, Bundle bundle);
	void queryOrderDetail(MovieCallback callback, Bundle bundle);
	void queryOrderStatus(MovieCallback callback, Bundle bundle);
	
	void queryCoupons(MovieCallback callback, Bundle bundle);
	
	void queryCities(MovieCallback callback, Bundle bundle);
	
	/**
	 * In MovieBusinessImpl, the bundle passed here must hold non-empty movie_id, cinema_id, seq_id
	 * and seat_info, or the callback gets onError with 100001 and nothing is sent.
	 */
	void placeOrder(MovieCallback callback, Bundle bundle);
	
	void queryComments(MovieCallback callback, Bundle bundle);
	
	void queryPayment(MovieCallback callback, Bundle bundle);
	
	void queryTickets(MovieCallback callback, Bundle bundle);
	
	void cancelOrder(MovieCallback callback, Bundle bundle);
}
