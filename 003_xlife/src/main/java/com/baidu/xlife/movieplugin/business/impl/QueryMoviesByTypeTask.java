/*
 * MovieBusinessImpl.queryMoviesByType starts this task, which also keeps the caller's MovieType.
 * initMaps executes a GetCategoryUrlNetTask, passing the movieType between the bundle and the
 * callback, and returns its response. onResponse forwards a response to the owner's
 * handleResponse.
 */
package com.baidu.xlife.movieplugin.business.impl;

import android.os.Bundle;

import com.baidu.xlife.business.impl.GetCategoryUrlNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.movieplugin.data.Constant.MovieType;

class QueryMoviesByTypeTask extends NetResponseTask{ 
	final MovieBusinessImpl owner;
	final MovieCallback callback;
	final Bundle bundle;
	final MovieType movieType;
	QueryMoviesByTypeTask(MovieBusinessImpl owner,MovieCallback callback,Bundle bundle,MovieType movieType){
		this.owner = owner;
		this.callback= callback;
		this.bundle = bundle;
		this.movieType = movieType;
	}
	@Override
	protected NetTask.XlifeHttpResponse initMaps(){
		return new GetCategoryUrlNetTask(bundle, movieType, callback).execute();
	}
	@Override
	protected void onResponse(NetTask.XlifeHttpResponse response){
		owner.handleResponse(response, callback);
	}
}
