/*
 * Registers the device with the push server. It posts the push id plus whichever device, city and
 * token values are present to the register endpoint, and reports success through BaseRequestTask's
 * callback.
 */
package com.baidu.xlife.push;

import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.LinkedHashMap;

/**
 * 绑定服务器请求任务
 */

public class BindServerRequestTask extends BaseRequestTask {
    
    private static final ILogger logger = LoggerFactory.getLogger(
            "push", "BindServerRequestTask");

    @Override
    protected Boolean runRequest(final String... params) {
        // Arguments are positional and at least eight are required: push id, imei, imei2, mac,
        // city id, access token, BDUSS, caCrt.
        String pushId = params[0];
        String imei = params[1];
        String imei2 = params[2];
        String mac = params[3];
        String cityId = params[4];
        String accessToken = params[5];
        String BDUSS = params[6];
        String caCrt = params[7];
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        // push_id is always sent; each optional field is added only when non-empty. The
        // LinkedHashMap keeps fields in insertion order.
        paramsMap.put("push_id", pushId);
        if (!TextUtils.isEmpty(imei)) {
            paramsMap.put("imei", imei);
        }
        if (!TextUtils.isEmpty(imei2)) {
            paramsMap.put("imei2", imei2);
        }
        if (!TextUtils.isEmpty(mac)) {
            paramsMap.put("mac", mac);
        }
        if (!TextUtils.isEmpty(cityId)) {
            paramsMap.put("city_id", cityId);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            paramsMap.put("access_token", accessToken);
        }
        
        addParams(paramsMap);
        // BDUSS travels as a Cookie header, not as a form parameter.
        String response = postRequest("/pusher/v1/register", BDUSS);
        logger.i(response);
        return isSuccess(response);
    }

    @Override
    public void deliverResult(final Boolean result) {
        // Delegates to the base class, so the registered listener is notified.
        super.deliverResult(result);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return runRequest((String[]) params);
    }

    @Override
    public void onPostExecute(final Object result) {
        deliverResult((Boolean) result);
    }
}
