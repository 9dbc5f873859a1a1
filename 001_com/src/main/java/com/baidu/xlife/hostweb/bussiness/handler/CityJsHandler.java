/*
 * Handles the city-selection request from page JavaScript by storing the chosen city name and code
 * in the static defaults that CommonJsHandler and IndexJsHandler read. Every other request is
 * answered with null or true.
 */
package com.baidu.xlife.hostweb.bussiness.handler;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.bussiness.AbstractData;
import com.baidu.xlife.hostweb.util.JsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CityJsHandler extends AbstractData {
	
	public CityJsHandler(Context context, JsManager.JsCallback jsCallback, IdentityInfo identityInfo, IXlifeViewListener listener) {
		super(context, jsCallback, identityInfo, listener);
	}
	
	@Override
	public String fetchValueWithKey(String action, String value,String js_method_key) {
		
		return null;
	}

	public String getSyncData(String action, String value) {
		String ret = null;
		return ret;
	}

	@Override
	public Object fetchValue(String action, String value) {
		String ret = getSyncData(action, value);
		return ret;		
	}
	
	
	/** 选择城市保存默认城市名和城市ID  */
	public static boolean saveCurrentCity(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(url);
			defaultCityName = json.getString("city_name");
			defaultCityCode = json.getString("city_id");
			defaultCityId = "1";
		} catch (JSONException e) {
			logger.e(e.getMessage(), e);
		}
		return true;
	}
	
	@Override
	public boolean isEnabled(String action, String value) {
		// action must be non-null here.
		if (action.equals("city_set_current_city"))
			return saveCurrentCity(value);
		return true;
	}
	@Override
	public String getString2(String action, String value) {
		return null;
	}
}
