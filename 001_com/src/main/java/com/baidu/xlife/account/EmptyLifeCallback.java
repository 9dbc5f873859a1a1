/*
 * Callback whose four methods do nothing, for callers that must pass an ILifeCallback but want to
 * ignore every result and error.
 */
package com.baidu.xlife.account;

import com.baidu.xlife.ILifeCallback;

import org.json.JSONObject;

/**
 * 空实现的回调
 */
public class EmptyLifeCallback implements ILifeCallback {

	@Override
	public void onFinish(JSONObject jsonObject) {

	}

	@Override
	public void onError(JSONObject jsonObject) {

	}

	@Override
	public void onPreExecute(JSONObject params) {

	}

	@Override
	public void onUpdate(JSONObject progress) {

	}
}
