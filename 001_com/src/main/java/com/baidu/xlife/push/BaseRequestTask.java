/*
 * AsyncTask base for push-server requests. onPreExecute creates the shared signed net task when
 * none is set. doInBackground then passes the string arguments to the subclass's runRequest, which
 * adds parameters and calls postRequest. The Boolean it returns goes through onPostExecute to
 * deliverResult and then to the optional ResultCallback. isSuccess turns a JSON reply into that
 * Boolean.
 */
package com.baidu.xlife.push;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask.RequestType;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求任务
 */
@SuppressWarnings("rawtypes")
public abstract class BaseRequestTask extends AsyncTask {

    private static final ILogger logger = LoggerFactory.getLogger(
            "push", "BaseRequestTask");

    /**
     * Shared by postRequest and addParams; onPreExecute creates it only if it is still null, so
     * one assigned beforehand is kept.
     */
    BaseSignedNetTask netTask;

    /**
     * Runs on the background thread. Its return value is what deliverResult receives.
     */
    protected abstract Boolean runRequest(final String... params);

    public String postRequest(final String url, final String BDUSS) {
        netTask.setUrl(url);
        netTask.setRequestType(RequestType.POST);
        if (!TextUtils.isEmpty(BDUSS)) {
            // The BDUSS value is sent as a cookie only when it is non-empty; otherwise the request
            // carries no Cookie header.
            netTask.addHeaders("Cookie", "BDUSS=" + BDUSS);
        }
        // Stays empty if execution throws, which makes isSuccess return false.
        String response = "";
        try {
            response = netTask.execute().getContent();
            logger.w("HttpPost response:" + response);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        return response;
    }

    public static interface ResultCallback {
        public void onResult(final boolean result);
    }

    public ResultCallback listener;

    public void setListener(final ResultCallback listener) {
        this.listener = listener;
    }

    public void deliverResult(final Boolean result) {
        super.onPostExecute(result);
        logger.w("---onPostExecute---");
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Parameters are dropped silently if netTask is still null.
     */
    protected void addParams(final LinkedHashMap<String, String> paramsMap) {
        if (netTask != null) {
            netTask.addParams(paramsMap);
        }
    }

    /**
     * 解析响应json，errno为0时返回true
     */
    public boolean isSuccess(final String response) {
        // For example, {"errno":0} gives true, {"errno":3} gives false, and a reply without errno,
        // one that is not JSON, or an empty one gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(response)) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                if (json.has("errno")) {
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        result = true;
                    }
                }
            } catch (JSONException e) {
                logger.e(e.getMessage(), e);
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return runRequest((String[]) params);
    }

    @Override
    public void onPostExecute(final Object result) {
        deliverResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logger.w("---onPreExecute---");
        // Runs on the UI thread before doInBackground, so runRequest always finds a net task. The
        // initial GET type and empty URL are overwritten by postRequest.
        if (netTask == null) {
            netTask = new BaseSignedNetTask(RequestType.GET, "");
        }
    }

}
