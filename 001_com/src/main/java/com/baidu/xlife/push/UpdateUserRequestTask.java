/*
 * Posts the push id with the optional city and access token to the user-update endpoint, using
 * BDUSS as the cookie. The result is computed but never reported.
 */
package com.baidu.xlife.push;

import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.LinkedHashMap;

/**
 * 更新用户信息请求任务
 */

public class UpdateUserRequestTask extends BaseRequestTask {
    
    private static final ILogger logger = LoggerFactory.getLogger(
            "push", "UpdateUserRequestTask");

    @Override
    protected Boolean runRequest(final String... params) {
        // Expects at least five positional arguments: push id, city id, access token, BDUSS,
        // caCrt.
        String pushId = params[0];
        String cityId = params[1];
        String accessToken = params[2];
        String BDUSS = params[3];
        String caCrt = params[4];

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("push_id", pushId);
        // Optional fields are sent only when non-empty; push_id is always included.
        if (!TextUtils.isEmpty(cityId)) {
            paramsMap.put("city_id", cityId);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            paramsMap.put("access_token", accessToken);
        }
        addParams(paramsMap);

        String response = postRequest("/pusher/v1/updateuser", BDUSS);
        logger.i(response);
        return isSuccess(response);
    }

    /**
     * Overridden to do nothing: a listener set on this task is never called, and the base
     * onPostExecute is skipped.
     */
    @Override
    public void deliverResult(final Boolean result) {
        // 不回调onResult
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
