/*
 * MovieBusinessImpl.queryOrderDetail starts this task. initMaps executes a
 * GetCinemaScheduleNetTask built from the stored bundle and callback and returns its response, and
 * onResponse sends a response to the owner's handleResponse with that callback.
 */
package com.baidu.xlife.movieplugin.business.impl;

import android.os.Bundle;

import com.baidu.xlife.business.impl.GetCinemaScheduleNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;

class QueryOrderDetailTaskP extends NetResponseTask { 
	final MovieBusinessImpl owner;
	final MovieCallback callback;
	final Bundle bundle;
	QueryOrderDetailTaskP(MovieBusinessImpl owner,MovieCallback callback,Bundle bundle){
		this.owner = owner;
		this.callback= callback;
		this.bundle = bundle;
	}
	@Override
	protected NetTask.XlifeHttpResponse initMaps(){
		return new GetCinemaScheduleNetTask(bundle, callback).execute();
	}
	@Override
	protected void onResponse(NetTask.XlifeHttpResponse response){
		owner.handleResponse(response, callback);
	}
}
