/*
 * Fetches one category's URL or data from the path recovered by BusinessImpl and reports the
 * outcome through the caller's callback on the pool thread. initMaps runs the GET and turns an
 * IOException into a null response. handleResponse then reports either a network error, the
 * server's errno and message, a parse failure, or the server's data on success.
 */
package com.baidu.xlife.business.impl;

import com.baidu.xlife.business.BusinessCallback;
import com.baidu.xlife.tasks.GetCategoryUrlNetTask;
import com.baidu.xlife.categorysplugin.CategorysError;
import com.baidu.xlife.common.net.NetTask.XlifeHttpResponse;

import java.io.IOException;

import org.json.JSONObject;

class CancelOrderNetTask extends AsyncNetTask{

    final BusinessImpl businessImpl;
    final String cityId;
    final String categoryKey;
    final String dataType;
    final BusinessCallback callback;

    CancelOrderNetTask(BusinessImpl businessImpl, String cityId, String categoryKey, String dataType, BusinessCallback callback){
        this.businessImpl = businessImpl;
        this.cityId = cityId;
        this.categoryKey = categoryKey;
        this.dataType = dataType;
        this.callback = callback;
    }

    @Override
    protected XlifeHttpResponse initMaps(){
        GetCategoryUrlNetTask getCategoryUrlTask = new GetCategoryUrlNetTask(cityId, categoryKey, dataType);
        XlifeHttpResponse response = null;
        try {
            response = getCategoryUrlTask.execute();
        } catch (IOException e) {
            BusinessImpl.logger.e("", e);
        }
        return response;
    }

    @Override
    protected void handleResponse(XlifeHttpResponse response) {
        // A null response, which is what an IOException leaves, and a responseCode of -1 are both
        // reported as 100002.
        if (response != null && response.responseCode != -1) {

            try {
                String content = response.getContent();
                JSONObject responseObject = new JSONObject(content);

                // optInt gives 0 when "errno" is missing or not a number, so such a body is
                // treated as success.
                int errno = responseObject.optInt("errno");
                if (errno != 0) {
                    String errorMsg = responseObject.optString("errmsg");
                    callback.onError(errno, errorMsg);
                    String requestId = responseObject.optString("request_id");
                    BusinessImpl.logger.e("errno:" + errno + "   errorMsg:" + errorMsg + "   request_id:" + requestId);
                    return;
                } else {
                    // The server's own "data_type" is passed on, not the dataType field that was
                    // sent with the request.
                    String dataType = responseObject.optString("data_type");
                    String data = responseObject.optString("data");
                    callback.onBusinessFinish(dataType, data);
                 }

            } catch (Exception e) {
                // Any exception in the block becomes ERROR_SHOW_CATEGORY (114001). This includes
                // content that is not valid JSON and one thrown from onBusinessFinish.
                callback.onError(CategorysError.ERROR_SHOW_CATEGORY, CategorysError.MESSAGE_SHOW_CATEGORY);
                BusinessImpl.logger.e(e.getMessage(), e);
            }
        }else{
            callback.onError(100002, "net work error");
        }
    }
}
