/*
 * Checks request bundles and hands each valid request to a background task, and rewrites category
 * lists so their URLs travel only in encrypted form. fetchCategories starts a CategoryListTask,
 * whose handler calls back into encryptCategoryKeys. fetchCategoryData decrypts a key made that
 * way and starts a CancelOrderNetTask for it. A missing parameter is reported at once, on the
 * calling thread, as error 100001, and no task is started.
 */
package com.baidu.xlife.business.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.business.BusinessApi;
import com.baidu.xlife.business.BusinessCallback;
import com.baidu.xlife.categorysplugin.CategorysConfigConstant;
import com.baidu.xlife.utils.AES;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessImpl implements BusinessApi {

    static final ILogger logger = LoggerFactory.getLogger("xlife", "BusinessImpl");

    public BusinessImpl(){

    }

    /**
     * Tags the object with the get-categories action, then for each entry of the "category" array
     * replaces "url" with its AES-encrypted value under KEY_CATEGORY. A JSONException ends the
     * loop early, but the partly rewritten object is still returned as text.
     */
    final String encryptCategoryKeys(JSONObject jsonObj){
    	try{
            jsonObj.put("action", CategorysConfigConstant.ACTION_GET_CATEGORYS);
            
            JSONArray categoryDatas = jsonObj.optJSONArray("category");
            for (int i = 0; i < categoryDatas.length(); i++) {
                JSONObject category = (JSONObject) categoryDatas.get(i);
                String categoryUrl = category.optString("url");
                category.remove("url");
                category.put(CategorysConfigConstant.KEY_CATEGORY, AES.encrypt("xlife", categoryUrl));
            }
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
        return jsonObj.toString();
    }

    @Override
    public void fetchCategoryData(BusinessCallback callback, Bundle param) {

    	final String cityId = param.getString("city_id");
        final String categoryKey = param.getString(CategorysConfigConstant.KEY_CATEGORY);
        String option = param.getString("option");
        final String dataType;
        // Any option other than exactly "getData", including a missing one, selects "url"; for
        // example "getdata" gives "url" because equals is case-sensitive.
        if(option == null || !option.equals("getData")){
            dataType = "url";
        }else{
            dataType = "json";
        }
        // The category key is checked before the city id, so when both are missing only the key
        // error reaches the callback.
        if(TextUtils.isEmpty(categoryKey)){
            callback.onError(100001, String.format("param [ %s ] is null", CategorysConfigConstant.KEY_CATEGORY));
        }else if(TextUtils.isEmpty(cityId)){
            callback.onError(100001, String.format("param [ %s ] is null", "cityId"));
        }else{
            // Decrypting with the same key that encryptCategoryKeys used recovers the category
            // URL, which GetCategoryUrlNetTask then uses as its request path.
            final String decryptKey = AES.decrypt("xlife", categoryKey);
            CancelOrderNetTask task = new CancelOrderNetTask(BusinessImpl.this, cityId, decryptKey, dataType, callback);
            task.prepareConnection();
        }
    }

    @Override
	public void fetchCategories(BusinessCallback callback, Bundle param) {

    	final String cityId = param.getString("city_id");
    	if(TextUtils.isEmpty(cityId)){
    		callback.onError(100001, String.format("param [ %s ] is null", "cityId"));
    	}else{
    		CategoryListTask task = new CategoryListTask(BusinessImpl.this, cityId, callback);
    		task.prepareConnection();
    	}
	}

}
