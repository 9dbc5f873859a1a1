/*
 * Base for the groupon request tasks: subclass constructors store the callback, action name and
 * parameter Bundle, and their execute calls writeBody first and then adds query parameters.
 * onResponse runs checkResponse, parses the JSON body, and then reports the server's error, opens
 * a web view on a returned URL, or passes the data object to the callback with the action added.
 * Failures before sending are reported through the callback, and execute then returns null.
 */
package com.baidu.xlife.grouponplugin.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.grouponplugin.GrouponConfigConstant;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGrouponNetTask extends BaseSignedNetTask {
    
    protected final static ILogger logger = LoggerFactory.getLogger("groupon", "AbstractGrouponNetTask");
    
    /**
     * Caller parameters set by each subclass constructor; they must be set before execute runs,
     * since writeBody reads them.
     */
    protected Bundle params2;            
    protected String actionName;
    protected ILifeCallback callback;

    public AbstractGrouponNetTask(NetTask.RequestType requestType, String path) {
        super(requestType, path);
    }
    
    /**
     * Shows the URL through the engine; the CallbackWrapper tags updates and errors from the web
     * view with this action.
     */
    protected void openWebView(ILifeCallback callback, String url,
            EngineProxy engine, String action) {
        Bundle webviewParams = new Bundle();
        webviewParams.putString("path", url);
        webviewParams.putString("action", action);

        engine.execAsyn("showWebView", webviewParams,
                new CallbackWrapper(AbstractGrouponNetTask.this, action, callback));
    }
    
    public void onResponse(String action, NetTask.XlifeHttpResponse response, ILifeCallback callback, EngineProxy proxy) {
        if (!checkResponse(action, response, callback)) {
            return;
        }
        // Stays empty if reading the body throws, which leads to the network error below.
        String content = "";
        try {
            content = response.getContent();
            logger.d(content);
        } catch (Exception e) {
            logger.e(e.getMessage());
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) {
            callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                    "net work error"));
        } else {
            logger.d(content);
            try {

                JSONObject json = new JSONObject(content);

                int errno = 0;
                // The error branch needs all three: errno present, errno above zero and errmsg
                // present. For example {"errno":3,"errmsg":"x"} gives onError with 3 and "x",
                // while errno 0, or an errno without errmsg, goes to the data path; errno is only
                // assigned when the key exists.
                if (!(json.has("errno") && (errno = json.getInt("errno")) > 0 && json.has("errmsg"))) {
                    // A data_type other than url or json produces no callback.
                    String dataType = json.getString("data_type");
                    // webview
                    if (dataType.equals("url")) {
                        String path = json.getString("data");
                        openWebView(callback, path, proxy, action);
                    } else if (dataType.equals("json")) {
                        JSONObject respData = json.getJSONObject("data");
                        // The action name is added to the server's data object itself before it is
                        // handed over.
                        respData.put("action", action);
                        callback.onFinish(respData);
                    }
                } else {
                    String errmsg = json.getString("errmsg");
                    callback.onError(JSONUtil.buildErrorJSONObject(action, errno, errmsg));
                }
                
            } catch (JSONException e) {
                logger.e(e.getMessage());
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                        "net work error"));
            }
        }
    }
    
    /**
     * Maps the request to the inherited mDataType and returns false after reporting an error, so
     * execute can stop. data_type is used whenever its key is present and is matched ignoring
     * case, so "JSON" gives json; otherwise option is used, where getData gives json and showView
     * gives url. An empty or missing value gives error 100001 and an unrecognised one 100007, e.g.
     * option "foo" reports "option=foo".
     */
    protected boolean writeBody(String action) {
        if(params2.containsKey(GrouponConfigConstant.KEY_DATA_TYPE)) {
            String dataType = params2.getString(GrouponConfigConstant.KEY_DATA_TYPE);
            if(TextUtils.isEmpty(dataType)) {
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100001, String.format("param [ %s ] is null",
                        GrouponConfigConstant.KEY_DATA_TYPE)));
                return false;
            }else if(dataType.equalsIgnoreCase("json")){
                mDataType = "json";
            }else if(dataType.equalsIgnoreCase("url")){
                mDataType = "url";
            }else {
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100007, String.format("param [ %s ] is invalid",
                        GrouponConfigConstant.KEY_DATA_TYPE + "=" + dataType)));
                return false;
            }
        }else {
            String option = params2.getString("option");
            if(TextUtils.isEmpty(option)) {
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100001, String.format("param [ %s ] is null",
                        "option")));
                return false;
            }else if(option.equalsIgnoreCase("getData")){
                mDataType = "json";
            }else if(option.equalsIgnoreCase("showView")){
                mDataType = "url";
            }else {
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100007, String.format("param [ %s ] is invalid",
                        "option=" + option)));
                return false;
            }
        }        
        
        return true;
    }
    
    protected boolean checkResponse(String action, NetTask.XlifeHttpResponse response, ILifeCallback callback) {
        if (response == null) {
            // 返回错误
            callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                    "net work error"));
            return false;
        } else {
            // Codes 200 to 307 inclusive pass, so a 302 goes on to parsing while a 404 or 500 is
            // reported as a network error.
            if (response.responseCode < 200 || response.responseCode > 307) {
                // 回调上层服务器错误
                callback.onError(JSONUtil.buildErrorJSONObject(action, 100002,
                        "net work error"));
                // content is read and discarded
                try {
                    response.getContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;

            }
        }
        
        return true;
    }
}
