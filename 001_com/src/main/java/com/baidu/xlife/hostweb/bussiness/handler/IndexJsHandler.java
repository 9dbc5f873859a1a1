/*
 * Serves home-page requests from JavaScript: the location as Lat/Lnt JSON, the city source flag,
 * the parameter city as JSON, and storing a city chosen on the home page. A stored city goes both
 * into identityInfo and into the static defaults shared with the other handlers, so
 * CommonJsHandler's current-city and located-city answers both change.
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

public class IndexJsHandler extends AbstractData {
	
	public IndexJsHandler(Context context,JsManager.JsCallback jsCallback,IdentityInfo identityInfo, IXlifeViewListener listener) {
		super(context, jsCallback, identityInfo, listener);
	}
	
	@Override
	public String fetchValueWithKey(String action, String value,String js_method_key) {
		return null;
	}
	
	public String getSyncData(String action, String value) {
		String ret = null;
		if ("index_get_lat".equals(action)){
        	ret = buildLatLngJson().toString();
        }
		else if ("index_get_city_source".equals(action)) {
			logger.d("index_get_city_source----"+defaultCityId);
			// defaultCityId is only set by CityJsHandler.saveCurrentCity; saving a located city
			// here leaves it as it was.
			ret = defaultCityId;
		}
		else if ("index_get_param_city".equals(action)) {
            ret = buildParamCityJson().toString();
        }
		return ret;
	}

	@Override
	public Object fetchValue(String action, String value) {
		String ret = getSyncData(action, value);
		return ret;
	}
    
    /** 构造经纬度json  */
    private JSONObject buildLatLngJson() {
        JSONObject json = new JSONObject();
        try {
            // A JSONException here leaves a partly filled object, which is still returned instead
            // of null.
            json.put("Lat", identityInfo.getLat());
            json.put("Lnt", identityInfo.getLng());
        } catch (JSONException e) {
        	logger.e(e.getMessage(), e);
        }
        return json;
    }
  
  	/** 从首页选择城市时保存定位城市对象  */
	private boolean saveLocatedCity(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(url);
			identityInfo.setCityName(json.optString("city_name"));
			identityInfo.setCityId(json.optString("city_id"));
			defaultCityName = json.optString("city_name");
			defaultCityCode = json.optString("city_id");
		} catch (JSONException e) {
			logger.e(e.getMessage(), e);
		}
		return true;
	}
    
    /** 构造参数城市json  */
    private JSONObject buildParamCityJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("param_city_id", identityInfo.getParamCityId());
            json.put("param_city_name", identityInfo.getParamCityName());
        } catch (JSONException e) {
        	logger.e(e.getMessage(), e);
        }
        return json;
    }
    
	@Override
	public boolean isEnabled(String action, String value) {
		if ("index_set_located_city".equals(action))
			return saveLocatedCity(value);
		return true;
	}

	@Override
	public String getString2(String action, String value) {
		return null;
	}
	
}
