/*
 * Sends a GET request to the groupon home path, using parameters from a caller-supplied Bundle.
 * The constructor only stores the callback, action name and bundle. execute() calls writeBody,
 * requires city_id, adds it, and then delegates to the inherited execute.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

public class HomeRequest extends AbstractGrouponNetTask {

    public HomeRequest(ILifeCallback callback, Bundle values, String action) {
        super(NetTask.RequestType.GET, "/groupon/v1/home");
        this.actionName = action;
        this.callback = callback;
        this.params2 = values;
        
    }
    
    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {

        if(!writeBody(actionName)){
            return null;
        }
        
        // TextUtils.isEmpty treats a missing key (null) and "" the same. Either case reports error
        // 100001 through the callback and returns null, so no request is sent.
        if (TextUtils.isEmpty(params2.getString("city_id"))) {
            this.callback.onError(JSONUtil.buildErrorJSONObject(actionName,
                    100001, String.format(
                            "param [ %s ] is null", "city_id")));
            return null;
        }
        
        
        addParams("city_id", params2.getString("city_id"));
       
        return super.execute();
    }
}
