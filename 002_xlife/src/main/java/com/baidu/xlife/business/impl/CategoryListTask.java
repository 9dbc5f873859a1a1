package com.baidu.xlife.business.impl;

import com.baidu.xlife.business.BusinessCallback;
import com.baidu.xlife.tasks.GetCategorysNetTask;
import com.baidu.xlife.categorysplugin.CategorysError;
import com.baidu.xlife.common.net.NetTask.XlifeHttpResponse;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Fetches a city's category list and encrypts each category URL before handing the list to the
 * caller.
 */
class CategoryListTask extends AsyncNetTask{

    final BusinessImpl cinemaId;
    final String cityId3;
    final BusinessCallback callback3;

    CategoryListTask(BusinessImpl businessImpl, String cityId, BusinessCallback callback){
        cinemaId = businessImpl;
        cityId3 = cityId;
        callback3 = callback;
    }

    @Override
    protected XlifeHttpResponse initMaps() {
        GetCategorysNetTask task = new GetCategorysNetTask(cityId3);
        XlifeHttpResponse response = null;
        try {
            // An IOException leaves response null, which handleResponse reports as a network
            // error.
            response = task.execute();
        } catch (IOException e) {
            BusinessImpl.logger.e("", e);
        }
        return response;
    }

    @Override
    protected void handleResponse(XlifeHttpResponse response) {
        if (response != null && response.responseCode != -1) {
            try {
                String content = response.getContent();
                JSONObject responseObject = new JSONObject(content);

                int errno = responseObject.optInt("errno");
                if (errno != 0) {
                    String errorMsg = responseObject.optString("errmsg");
                    callback3.onError(errno, errorMsg);
                    String requestId = responseObject.optString("request_id");
                    BusinessImpl.logger.e("errno:" + errno + "   errorMsg:" + errorMsg + "   request_id:" + requestId);
                    return;
                } else {
                    String dataType = responseObject.optString("data_type");
                    // A missing "data" object makes encryptCategoryKeys throw, which the catch
                    // below reports as ERROR_GET_CATEGORY.
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    String data = cinemaId.encryptCategoryKeys(jsonData);
                    callback3.onBusinessFinish(dataType, data);
                }
            } catch (Exception e) {
                callback3.onError(CategorysError.ERROR_GET_CATEGORY, CategorysError.MESSAGE_GET_CATEGORY);
                e.printStackTrace();
            }
        }else{
            callback3.onError(100002, "net work error");
        }
    }
}
