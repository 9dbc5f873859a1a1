/*
 * Sends one asynchronous GET with the ak key as a query parameter and returns at once. The reply
 * is read later in onSuccess, and only a status of 0 lets it overwrite LocationUtils.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Finds the city from the device's IP address through Baidu's location-by-IP service and keeps
 * it in LocationUtils. A failed look-up leaves LocationUtils as it was.
 */
public class BaiduLBSUtils {
    private static final String LOCATION_BY_IP = "http://api.map.baidu.com/location/ip";
    private static final String AK = "YOUR_BAIDU_LBS_AK";

    public static void getLoctionWithIPAddress(Context context) {
        RequestParams params = new RequestParams(LOCATION_BY_IP);
        params.addQueryStringParameter("ak", AK);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.getInt("status") != 0) {
                        return;
                    }
                    // Both objects are fetched before the first setter, so a reply missing either
                    // one throws into the catch and leaves LocationUtils untouched.
                    JSONObject content = root.getJSONObject("content");
                    JSONObject detail = content.getJSONObject("address_detail");
                    // optString gives "" for a missing key, so an absent field replaces the old
                    // value with an empty one rather than keeping it.
                    LocationUtils.setAddress(content.optString("address"));
                    LocationUtils.setProvince(detail.optString("province"));
                    LocationUtils.setCity(detail.optString("city"));
                    LocationUtils.setCityCode(detail.optString("city_code"));
                    LocationUtils.setDistrict(detail.optString("district"));
                    LocationUtils.setStreet(detail.optString("street"));
                    LocationUtils.setStreetNum(detail.optString("street_number"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are dropped, leaving the stored location as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
