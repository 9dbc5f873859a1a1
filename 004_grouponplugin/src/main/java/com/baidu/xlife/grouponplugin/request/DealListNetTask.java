/*
 * Fetches a deal list for a city: city_id is required, and the other filter, paging and sort
 * values are added only when non-empty. All values are passed through as strings, without range or
 * format checks.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;
import com.baidu.xlife.utils.JSONUtil;

import java.io.IOException;

public class DealListNetTask extends AbstractGrouponNetTask {

    public DealListNetTask(ILifeCallback callback, Bundle params, String actionName) {
        super(NetTask.RequestType.GET, "/groupon/v1/deal/list");

        this.actionName = actionName;
        this.callback = callback;
        this.params2 = params;
    }
    
    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        
        // Returns null with the error already reported through the callback.
        if(!writeBody(actionName)) {
            return null;
        }
   
        // city_id is the only required key here; a missing or empty one gives error 100001 and
        // nothing is sent.
        if(TextUtils.isEmpty(params2.getString("city_id"))) {
            callback.onError(JSONUtil.buildErrorJSONObject(actionName, 100001, String.format("param [ %s ] is null",
                    "city_id")));
            return null;
        }
        
        addParams("city_id", params2.getString("city_id"));  
        
        // Each optional key is sent under the same name it has in the Bundle, and an empty string
        // counts as absent, so keyword "" is skipped while page_no "2" is sent as page_no=2.
        if(!TextUtils.isEmpty(params2.getString("provider_id"))) {
            addParams("provider_id", params2.getString("provider_id"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("cate_id"))) {
            addParams("cate_id", params2.getString("cate_id"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("sub_cate_id"))) {
            addParams("sub_cate_id", params2.getString("sub_cate_id"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("district_id"))) {
            addParams("district_id", params2.getString("district_id"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("bizarea_id"))) {
            addParams("bizarea_id", params2.getString("bizarea_id"));
        }
        
        // lat and lng are checked separately, so one can be sent without the other.
        if(!TextUtils.isEmpty(params2.getString("lat"))) {
            addParams("lat", params2.getString("lat"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("lng"))) {
            addParams("lng", params2.getString("lng"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("radius"))) {
            addParams("radius", params2.getString("radius"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("keyword"))) {
            addParams("keyword", params2.getString("keyword"));
        }
        
        // page_no and page_size are read with getString, so callers must store them as strings; a
        // value stored as an int reads back as null and is skipped.
        if(!TextUtils.isEmpty(params2.getString("page_no"))) {
            addParams("page_no", params2.getString("page_no"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("page_size"))) {
            addParams("page_size", params2.getString("page_size"));
        }
        
        if(!TextUtils.isEmpty(params2.getString("sort"))) {
            addParams("sort", params2.getString("sort"));
        }
        
        return super.execute();
    }

}
