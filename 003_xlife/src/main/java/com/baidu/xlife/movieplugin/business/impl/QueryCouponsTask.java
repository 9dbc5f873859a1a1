/*
 * MovieBusinessImpl.queryCoupons starts this task. initMaps executes a GetMoviePageNetTask built
 * from the stored bundle and callback and returns its response, and onResponse passes a response
 * on to the owner's handleResponse.
 */
package com.baidu.xlife.movieplugin.business.impl;

import android.os.Bundle;

import com.baidu.xlife.business.impl.GetMoviePageNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;

class QueryCouponsTask extends NetResponseTask { 
	final MovieBusinessImpl owner;
	final MovieCallback callback;
	final Bundle bundle;
	QueryCouponsTask(MovieBusinessImpl owner,MovieCallback callback,Bundle bundle){
		this.owner = owner;
		this.callback= callback;
		this.bundle = bundle;
	}
	@Override
	protected NetTask.XlifeHttpResponse initMaps(){
		return new GetMoviePageNetTask(bundle, callback).execute();
	}
	@Override
	protected void onResponse(NetTask.XlifeHttpResponse response){
		owner.handleResponse(response, callback);
	}
}
