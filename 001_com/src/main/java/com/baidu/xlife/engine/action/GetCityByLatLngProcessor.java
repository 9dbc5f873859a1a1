/*
 * Handles the getCityByLatLng action. It checks the lat and lng strings, starts a CityLookupTask,
 * and later turns that task's HTTP response into either onFinish with the server's data object or
 * onError with a JSON error. The callback is wrapped in a LifeCallbackGuard first, and that same
 * wrapped callback travels through the task back into handleResponse.
 */
package com.baidu.xlife.engine.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.LifeCallbackGuard;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONObject;

public class GetCityByLatLngProcessor implements ActionProcessor {
    public static final ILogger LOG = LoggerFactory.getLogger("engine.plugin", "GetCityByLatLngProcessor");

    /**
     * Called by CityLookupTask with its result; a null response means the request threw, so it is
     * reported as a network error.
     */
    void handleResponse(ILifeCallback callback, NetTask.XlifeHttpResponse response) {
        if (null == response) {
            callback.onError(JSONUtil.buildErrorJSONObject("getCityByLatLng",
                Error.ERROR_NET_WORK, "net work error"));
            LOG.e("parsereResponse error");
            return;
        }
        int code = response.responseCode;
        // Accepts codes 200 through 307 inclusive, so redirect codes such as 302 still go on to
        // parse the body; anything else, e.g. 404, is reported as a city-id error.
        if (code >= 200 && code <= 307) {
            String content = null;
            try {
                content = response.getContent();
                if (TextUtils.isEmpty(content)) {
                    callback.onError(JSONUtil.buildErrorJSONObject("getCityByLatLng",
                        Error.ERROR_GET_CITY_ID, "fail to get cityid"));
                    LOG.e("parsereResponse error");
                    return;
                }
                JSONObject jsonObject = new JSONObject(content);
                // A missing errno, or an errno of 0 or less, counts as success. For example,
                // {"errno":0,"data":{...}} delivers data with action added, while errno 3 forwards
                // code 3 and the server's errmsg.
                if (!jsonObject.has("errno") || 0 >= jsonObject.getInt("errno")) {
                    JSONObject rsData = jsonObject.getJSONObject("data");
                    rsData.put("action", "getCityByLatLng");
                    callback.onFinish(rsData);
                } else {
                    callback.onError(JSONUtil.buildErrorJSONObject("getCityByLatLng", jsonObject.getInt("errno"),
                        jsonObject.getString("errmsg")));
                    LOG.e("parsereResponse error:" + jsonObject.getString("request_id"));
                }
            } catch (Exception e) {
                LOG.e("parseResponse error", e);
                callback.onError(JSONUtil.buildErrorJSONObject("getCityByLatLng", Error.ERROR_GET_CITY_ID,
                    "fail to get cityid"));
            }
        } else {
            callback.onError(JSONUtil.buildErrorJSONObject("getCityByLatLng", Error.ERROR_GET_CITY_ID,
                "fail to get cityid"));
            LOG.e("parsereResponse error");
        }
    }

    /**
     * Returns true when a parameter is missing, after the error has already been reported, so the
     * caller goes on only when it gets false.
     */
    private boolean validateParams(String lat, String lng, ILifeCallback callback) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            callback.onError(JSONUtil.buildErrorJSONObject("getCityByLatLng", Error.ERROR_PARAM_NULL,
                String.format("param [ %s ] is null", "lat or lng")));
            return true;
        }
        return false;
    }

    @Override
    public Object process(Bundle bundle, ILifeCallback callback) {
        // From here on, validation and the background task both use the guard rather than the raw
        // callback.
        callback = new LifeCallbackGuard(callback);
        String lat = bundle.getString("lat");
        String lng = bundle.getString("lng");

        if (!validateParams(lat, lng, callback)) {
            new CityLookupTask(this, callback, lat, lng).execute();
        }
        return null;
    }
}
