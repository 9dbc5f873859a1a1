/*
 * Fetches the category list for a city and delivers it with each category's URL replaced by an
 * encrypted key. initMaps performs the GET and turns an IOException into a null response.
 * handleResponse maps the result to the callback. On success it first passes the "data" object
 * through BusinessImpl.encryptCategoryKeys.
 */
package com.baidu.xlife.business.impl;

import com.baidu.xlife.business.BusinessCallback;
import com.baidu.xlife.tasks.GetCategorysNetTask;
import com.baidu.xlife.categorysplugin.CategorysError;
import com.baidu.xlife.common.net.NetTask.XlifeHttpResponse;

import java.io.IOException;

import org.json.JSONObject;

class CategoryListTask extends AsyncNetTask{

    final BusinessImpl businessImpl;
    final String cityId;
    final BusinessCallback callback;

    CategoryListTask(BusinessImpl businessImpl, String cityId, BusinessCallback callback){
        this.businessImpl = businessImpl;
        this.cityId = cityId;
        this.callback = callback;
    }

    @Override
    protected XlifeHttpResponse initMaps() {
        GetCategorysNetTask task = new GetCategorysNetTask(cityId);
        XlifeHttpResponse response = null;
        try {
            response = task.execute();
        } catch (IOException e) {
            BusinessImpl.logger.e("", e);
        }
        return response;
    }

    @Override
    protected void handleResponse(XlifeHttpResponse response) {
        // A null response, left by an IOException, and responseCode -1 both become 100002.
        if (response != null && response.responseCode != -1) {
            try {
                String content = response.getContent();
                JSONObject responseObject = new JSONObject(content);

                // A missing or non-numeric "errno" reads as 0 and is treated as success.
                int errno = responseObject.optInt("errno");
                if (errno != 0) {
                    String errorMsg = responseObject.optString("errmsg");
                    callback.onError(errno, errorMsg);
                    String requestId = responseObject.optString("request_id");
                    BusinessImpl.logger.e("errno:" + errno + "   errorMsg:" + errorMsg + "   request_id:" + requestId);
                    return;
                } else {
                    String dataType = responseObject.optString("data_type");
                    // If "data" is absent or not an object, this is null and encryptCategoryKeys
                    // then throws. The catch below reports that as ERROR_GET_CATEGORY (114000).
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    String data = businessImpl.encryptCategoryKeys(jsonData);
                    callback.onBusinessFinish(dataType, data);
                }
            } catch (Exception e) {
                callback.onError(CategorysError.ERROR_GET_CATEGORY, CategorysError.MESSAGE_GET_CATEGORY);
                e.printStackTrace();
            }
        }else{
            callback.onError(100002, "net work error");
        }
    }
}
