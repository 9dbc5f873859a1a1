/*
 * MovieBusinessImpl.placeOrder starts this task. initMaps executes a PlaceOrderNetTask, which
 * returns null after reporting a validation error itself. handleResponse ignores a null response,
 * so that path adds no second callback.
 */
package com.baidu.xlife.movieplugin.business.impl;

import android.os.Bundle;

import com.baidu.xlife.business.impl.PlaceOrderNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.movieplugin.business.MovieCallback;

class PlaceOrderTask extends NetResponseTask{ 
	final MovieBusinessImpl owner;
	final MovieCallback callback;
	final Bundle bundle;
	PlaceOrderTask(MovieBusinessImpl owner,MovieCallback callback,Bundle bundle){
		this.owner = owner;
		this.callback= callback;
		this.bundle = bundle;
	}
	@Override
	protected NetTask.XlifeHttpResponse initMaps(){
		return new PlaceOrderNetTask(bundle, callback).execute();
	}
	@Override
	protected void onResponse(NetTask.XlifeHttpResponse response){
		owner.handleResponse(response, callback);
	}
}
