/*
 * Fetches one shop's detail; provider_id and shop_id must be non-empty and are sent as query
 * parameters, and the base class handles the reply.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

public class ShopDetailNetTask extends AbstractGrouponNetTask {
    public ShopDetailNetTask(ILifeCallback callback, Bundle params, String actionName) {
        super(NetTask.RequestType.GET, "/groupon/v1/shop/detail");
        
        this.actionName = actionName;
        this.callback = callback;
        this.params2 = params;   
    }

    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        // writeBody runs first, so an unusable data type or option is reported before the ids are
        // checked.
        if(!writeBody(actionName)) {
            return null;
        }
        
        // Only the first missing id is reported, as error 100001; provider_id is checked before
        // shop_id.
        if(TextUtils.isEmpty(params2.getString("provider_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "provider_id")));
            return null;
        }
        
        if(TextUtils.isEmpty(params2.getString("shop_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "shop_id")));
            return null;
        }
        
        addParams("provider_id", params2.getString("provider_id"));
        addParams("shop_id", params2.getString("shop_id"));
        
        return super.execute();
    }
}
