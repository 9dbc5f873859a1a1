/*
 * Builds and reads the JSON envelopes used for request results. It can build an error object
 * carrying action, errno and errmsg, a JSONArray from strings, or an object copied from a Bundle's
 * entries. It can also read a response, checking its errno before returning one field. Success is
 * signalled by errno 0, and any other value is raised as LifeException. Put failures while
 * building are logged, and the partly built object is still returned.
 */
package com.baidu.xlife.utils;

import android.os.Bundle;

import com.baidu.xlife.LifeException;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类.
 */
public class JSONUtil {
    
    /**
     * 日志
     */
    private static final ILogger logger = LoggerFactory.getLogger("utils", "JsonUtil");
    
    /**
     * 构造错误时的json
     * @param action       action
     * @param errNo        错误号
     * @param msg          错误信息
     * @return 结果
     */
    public static JSONObject buildErrorJSONObject(String action, int errNo, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("errno", errNo);
            jsonObject.put("errmsg", msg);
            logger.d("buildErrorJSONObject : " + jsonObject);
        } catch (JSONException e) {
            logger.e(e.getMessage(), e);
        }
        return jsonObject;
    }
    
    /**
     * 将数组转换为JSONArray
     * @param array  数组字符串
     * @return jsonArray
     */
    public static JSONArray buildJSONArray(String[] array) {
        JSONArray jsonArray = new JSONArray();
        
        // 如果数组为空
        if (array == null || array.length == 0) {
            return jsonArray;
        }
        
        // 追加到数组中
        for (String string : array) {
            jsonArray.put(string);
        }
        return jsonArray;
    }
    
    /**
     * bundle转为json
     * @param bundle bundle
     * @return jsonObject
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();

        // The bundle must not be null, because keySet is called on it directly. A value that
        // JSONObject rejects, such as a non-finite Double, makes put throw, and only that key is
        // skipped.
        Set<String> keySet = bundle.keySet();
        if (keySet != null) {
            Iterator<String> iterator = keySet.iterator();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                Object obj = bundle.get(key);
                try {
                    jsonObject.put(key, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject;
    }
    
    /**
     * 从返回的json中获取指定key的值，如果请求失败，则抛出异常
     * @param key     key
     * @param jsonStr json
     * @return 获取指定key的值
     * @throws JSONException json异常
     * @throws LifeException 请求失败
     */
    public static Object getJSONData(String key, String jsonStr) throws JSONException, LifeException {
        // jsonStr must parse as a JSON object, or JSONException propagates. A missing errno reads
        // as 0 through optInt, so a response without errno counts as success.
        JSONObject jsonObj = new JSONObject(jsonStr);
        
        // 取出请求状态码
        int errNo = jsonObj.optInt("errno");
        String errMsg = jsonObj.optString("errmsg");
        String requestId = jsonObj.optString("request_id");
        
        logger.d("getJSONData : errNo=" + errNo + " errMsg=" + " request_id=" + requestId); 
        
        // 如果错误信息是0，表示成功
        if (errNo != 0) {
            throw new LifeException(errNo, errMsg);
        }
        
        // 取出key对应的json返回
        Object data = jsonObj.opt(key);
        return data;
    }
}
