/*
 * Requests the category list, sending the city only when one is given. Its onResponse repeats the
 * base class flow but expects data to be a JSON array, which it wraps in a new object under data
 * together with the action, because the base version reads data as an object.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.grouponplugin.GrouponConfigConstant;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryNetTask extends AbstractGrouponNetTask {
    public CategoryNetTask(ILifeCallback callback, Bundle params, String actionName) {
        super(NetTask.RequestType.GET, "/groupon/v1/common/category");
        
        this.actionName = actionName;
        this.callback = callback;
        this.params2 = params;   
    }
    
    @Override
    public void onResponse(String action, NetTask.XlifeHttpResponse response, ILifeCallback callback, EngineProxy proxy) {
        // Null replies and status codes outside 200 to 307 are already reported by checkResponse,
        // so nothing more is done.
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
        if (TextUtils.isEmpty(content)) {
            callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                    "net work error"));
        } else {
            logger.d(content);
            try {

                JSONObject json = new JSONObject(content);

                int errno = 0;
                // The error branch needs errno above zero together with errmsg; a reply like
                // {"errno":0,"data_type":"json","data":[...]} takes the data path.
                if (!(json.has("errno") && (errno = json.getInt("errno")) > 0 && json.has("errmsg"))) {
                    String dataType = json.getString("data_type");
                    // webview
                    if (dataType.equals("url")) {
                        String path = json.getString("data");
                        openWebView(callback, path, proxy, action);
                    } else if (dataType.equals("json")) {
                        // A data value that is not an array throws JSONException and is reported
                        // as network error 100002.
                        JSONArray jsonArray = json.getJSONArray("data");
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
                logger.e(e.getMessage());
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                        "net work error"));
            }
        }
    }

    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        // writeBody has already reported the problem when it returns false; returning null here
        // means nothing was sent.
        if(!writeBody(actionName)) {
            return null;
        }
        
        String cityId = params2.getString(GrouponConfigConstant.KEY_CITY_ID);
        // An empty or missing city_id is left out of the query rather than rejected.
        if(!TextUtils.isEmpty(cityId)) {
            addParams(GrouponConfigConstant.KEY_CITY_ID, cityId);
        }
        return super.execute();
    }
}
