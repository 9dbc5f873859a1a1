/*
 * Requests the district list for a required city. Like the category task, it overrides onResponse
 * to read data as a JSON array and wrap it in a new object with the action added. Otherwise it
 * follows the base class flow of status check, body parsing, server error and web view handling.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictNetTask extends AbstractGrouponNetTask {

    public DistrictNetTask(ILifeCallback callback, Bundle params, String actionName) {
        super(NetTask.RequestType.GET, "/groupon/v1/common/district");
        
        this.actionName = actionName;
        this.callback = callback;
        this.params2 = params;   
    }

    @Override
    public void onResponse(String action, NetTask.XlifeHttpResponse response, ILifeCallback callback, EngineProxy proxy) {
        // Stops here when checkResponse has already reported a null reply or a status outside 200
        // to 307.
        if (!checkResponse(action, response, callback)) {
            return;
        }
        String content = "";
        try {
            content = response.getContent();
            logger.d(content);
        } catch (Exception e) {
            logger.e(e.getMessage());
            e.printStackTrace();
        }
        // A body that could not be read, or was read as empty, is reported as error 100002.
        if (TextUtils.isEmpty(content)) {
            callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                    "net work error"));
        } else {
            logger.d(content);
            try {

                JSONObject json = new JSONObject(content);

                int errno = 0;
                // The server's errno and errmsg are passed on only when errno is above zero and
                // errmsg exists; other replies go to the data path.
                if (!(json.has("errno") && (errno = json.getInt("errno")) > 0 && json.has("errmsg"))) {
                    String dataType = json.getString("data_type");
                    // webview
                    if (dataType.equals("url")) {
                        // For a url reply, data holds the address that the web view opens.
                        String path = json.getString("data");
                        openWebView(callback, path, proxy, action);
                    } else if (dataType.equals("json")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // The array is wrapped because the callback takes a JSONObject: data
                        // [d1,d2] becomes {"data":[d1,d2],"action":...}.
                        JSONObject respData = new JSONObject();
                        respData.put("data", jsonArray);
                        respData.put("action", action);
                        callback.onFinish(respData);
                    }
                } else {
                    String errmsg = json.getString("errmsg");
                    callback.onError(JSONUtil.buildErrorJSONObject(action, errno, errmsg));
                }
            } catch (JSONException e) {              
                // Malformed JSON, a missing data_type, or a data value of the wrong type all end
                // here as 100002.
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                        "net work error"));
                logger.e(e.getMessage());
            }
        }
    }

    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        if(!writeBody(actionName)) {
            return null;
        }
               
        // Unlike the category request, city_id is required here.
        if(TextUtils.isEmpty(params2.getString("city_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "city_id")));
            return null;
        }
        
        addParams("city_id", params2.getString("city_id"));
        
        return super.execute();
    }
}
