/*
 * Fetches the shops for a deal; provider_id, deal_id and city_id must all be non-empty, are sent
 * as query parameters, and the base class handles the reply.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

public class DealShopListNetTask extends AbstractGrouponNetTask {

    public DealShopListNetTask(ILifeCallback callback, Bundle params, String actionName) {
        super(NetTask.RequestType.GET, "/groupon/v1/deal/shoplist");

        this.actionName = actionName;
        this.callback = callback;
        this.params2 = params;   
    }
    
    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        // Stops without sending when the data type or option is unusable.
        if(!writeBody(actionName)) {
            return null;
        }
        
        // The three ids are checked in this order and only the first missing one is reported, as
        // error 100001; for example, with provider_id set but deal_id and city_id empty, the error
        // names deal_id.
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
        
        if(TextUtils.isEmpty(params2.getString("city_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "city_id")));
            return null;
        }
        
        // Parameters are added only after all checks pass, so a rejected request adds none.
        addParams("provider_id", params2.getString("provider_id"));
        addParams("deal_id", params2.getString("deal_id"));
        addParams("city_id", params2.getString("city_id"));
        
        return super.execute();
    }
}
