/*
 * Sends the device's city to the push server's position-update endpoint for a given push id. The
 * outcome goes to the base class's listener.
 */
package com.baidu.xlife.push;

import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.LinkedHashMap;

/**
 * 更新地理位置请求任务
 */

public class UpdateLocationRequestTask extends BaseRequestTask {
    
    private static final ILogger logger = LoggerFactory.getLogger(
            "push", "UpdateLocationRequestTask");

    @Override
    protected Boolean runRequest(final String... params) {
        // Expects at least three positional arguments: push id, city id, caCrt.
        String pushId = params[0];
        String cityId = params[1];
        String caCrt = params[2];
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("push_id", pushId);
        // city_id is omitted when empty, leaving push_id as the only parameter.
        if (!TextUtils.isEmpty(cityId)) {
            paramsMap.put("city_id", cityId);
        }
        addParams(paramsMap);

        // An empty BDUSS means postRequest adds no Cookie header.
        String response = postRequest("/pusher/v1/updatepos", "");
        logger.i(response);
        return isSuccess(response);
    }

    @Override
    public void deliverResult(final Boolean result) {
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
