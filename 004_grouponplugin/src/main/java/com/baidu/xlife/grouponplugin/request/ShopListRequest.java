/*
 * Builds a GET request to the groupon shop list path from a caller-supplied Bundle. The
 * constructor stores the callback, action name and bundle. execute() runs writeBody, rejects a
 * request without city_id, copies each optional filter that is set, then adds city_id and
 * delegates to the inherited execute.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

public class ShopListRequest extends AbstractGrouponNetTask {

    public ShopListRequest(ILifeCallback callback, Bundle values, String action) {
        super(NetTask.RequestType.GET, "/groupon/v1/shop/list");
        this.actionName = action;
        this.callback = callback;
        this.params2 = values;
        
    }
    
    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {

        // A false result from writeBody stops here with null, before any parameter checks.
        if(!writeBody(actionName)){
            return null;
        }
        
        // city_id is mandatory: null or "" sends error 100001 to the callback and returns null, so
        // the optional filters below are never copied.
        if (TextUtils.isEmpty(params2.getString("city_id"))) {
            this.callback.onError(JSONUtil.buildErrorJSONObject(actionName,
                    100001, String.format(
                            "param [ %s ] is null", "city_id")));
            return null;
        }
        
        // Each optional key is copied only when its value is non-null and non-empty, so an absent
        // key and an empty string both leave the parameter out. For example, a bundle holding just
        // city_id and keyword adds only keyword and city_id here.
        if (!TextUtils.isEmpty(params2.getString("provider_id"))) {
            addParams("provider_id", params2.getString("provider_id"));
        }

        if (!TextUtils.isEmpty(params2.getString("cate_id"))) {
            addParams("cate_id", params2.getString("cate_id"));
        }
        
        if (!TextUtils.isEmpty(params2.getString("sub_cate_id"))) {
            addParams("sub_cate_id", params2.getString("sub_cate_id"));
        }
        
        if (!TextUtils.isEmpty(params2.getString("district_id"))) {
            addParams("district_id", params2.getString("district_id"));
        }
        
        if (!TextUtils.isEmpty(params2.getString("bizarea_id"))) {
            addParams("bizarea_id", params2.getString("bizarea_id"));
        }
        
         if (!TextUtils.isEmpty(params2.getString("lat"))) {
             addParams("lat", params2.getString("lat"));
         }
         if (!TextUtils.isEmpty(params2.getString("lng"))) {
             addParams("lng", params2.getString("lng"));
         }
         if (!TextUtils.isEmpty(params2.getString("radius"))) {
             addParams("radius", params2.getString("radius"));
         }
         if (!TextUtils.isEmpty(params2.getString("keyword"))) {
             addParams("keyword", params2.getString("keyword"));
         }
         if (!TextUtils.isEmpty(params2.getString("page_no"))) {
             addParams("page_no", params2.getString("page_no"));
         }
         if (!TextUtils.isEmpty(params2.getString("page_size"))) {
             addParams("page_size", params2.getString("page_size"));
         }
         if (!TextUtils.isEmpty(params2.getString("deal_per_shop"))) {
             addParams("deal_per_shop", params2.getString("deal_per_shop"));
         }
         
         
         
        // city_id was validated above, so it is always added, after the optional filters.
        addParams("city_id", params2.getString("city_id"));

        return super.execute();
    }
}
