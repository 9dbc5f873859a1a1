/*
 * Fetches one deal's detail after checking that provider_id and deal_id are non-empty, then sends
 * both as query parameters; the base class handles the reply.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

public class DealDetailNetTask extends AbstractGrouponNetTask {

    public DealDetailNetTask(ILifeCallback callback, Bundle params, String actionName) {
        super(NetTask.RequestType.GET, "/groupon/v1/deal/detail");
        
        this.actionName = actionName;
        this.callback = callback;
        this.params2 = params;   
    }
    
    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        
        // The checks run in the order writeBody, provider_id, deal_id, so only the first problem
        // is reported: with both ids missing, a single error 100001 names provider_id.
        if(!writeBody(actionName)) {
            return null;
        }
               
        if(TextUtils.isEmpty(params2.getString("provider_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "provider_id")));
            return null;
        }
        
        if(TextUtils.isEmpty(params2.getString("deal_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "deal_id")));
            return null;
        }
        
        addParams("provider_id", params2.getString("provider_id"));
        addParams("deal_id", params2.getString("deal_id"));
        
        // Reached only when every check above has passed.
        return super.execute();
    }
}
