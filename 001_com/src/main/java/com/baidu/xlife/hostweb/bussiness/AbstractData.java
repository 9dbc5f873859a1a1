/*
 * Abstract base for data sources that answer page requests: it keeps the Context, JsManager
 * callback, identity info and view listener given by a subclass, and offers helpers for subclasses
 * to combine. A typical path builds a city object with buildCityJson, turns it into text with
 * toJsonString, then wraps it with a module key and JS method name into a Message with
 * buildMessage. handleSharedPref reads, writes or clears one value in per-module shared
 * preferences. dispatch does nothing here, so a subclass that must react to messages overrides it.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.util.JsManager;
import com.baidu.xlife.utils.ShareprefrenceUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONObject;

public abstract class AbstractData implements DataSource<Object>,MessageHandler {

  public static final ILogger logger = LoggerFactory.getLogger("hostweb", "AbstractData");

  protected Context context;

  public JsManager.JsCallback jsCallback;

  protected IdentityInfo identityInfo;

  protected IXlifeViewListener viewListener;

  /**
   * Static and non-final, so these defaults are shared by every subclass instance, and a change
   * made through one instance is seen by all.
   */
  protected static String defaultCityId = "0";
  protected static String defaultCityName = "北京";
  protected static String defaultCityCode = "131";

  public AbstractData(Context context, JsManager.JsCallback callback, IdentityInfo identityInfo,
      IXlifeViewListener viewListener) {
    this.context = context;
    this.jsCallback = callback;
    this.identityInfo = identityInfo;
    this.viewListener = viewListener;
  }



  /**
   * A null object yields null instead of throwing, so the result of buildCityJson can be passed
   * straight through.
   */
  public static String toJsonString(JSONObject json) {
    String jsonString = null;
    if (null != json) {
      jsonString = json.toString();
    }

    return jsonString;
  }

  public static JSONObject buildCityJson(String cityName, String cityId) {

    JSONObject json = null;
    // Both values are required: if either is null or empty the method returns null rather than a
    // partial object, and a failed put also ends in null.
    if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
      json = new JSONObject();
      try {
        json.put("city_name", cityName);
        json.put("city_id", cityId);
      } catch (Exception e) {
        logger.e(e.getMessage(), e);
        json = null;
      }
    }
    return json;
  }

  public Message buildMessage(String moduleKey, String jsonResponse, String jsonMethod) {
    Message message = new Message();
    Bundle bundle = new Bundle();
    // operate_label is always true. The content and method keys are left out when their values are
    // null or empty, so a reader finds the key absent rather than blank.
    bundle.putBoolean("operate_label", true);
    bundle.putString("module_key", moduleKey);
    if (!TextUtils.isEmpty(jsonResponse)) {
      bundle.putString("js_content_key", jsonResponse);
    }
    if (!TextUtils.isEmpty(jsonMethod)) {
      bundle.putString("js_method_key", jsonMethod);
    }
    message.setData(bundle);
    return message;
  }

  /**
   * 共享参数处理
   * 
   * @return 请求结果
   */
  public String handleSharedPref(String moduleKey, String fetchKey, String extra, String action) {
    String result = null;
    // Only load returns a value. clear writes null under the key rather than removing it. Any
    // other action, including null, changes nothing and returns null.
    if ("save".equals(action)) {
      ShareprefrenceUtil.saveString(context, moduleKey, fetchKey, extra);
    } else if ("load".equals(action)) {
      result = ShareprefrenceUtil.getString(context, moduleKey, fetchKey, null);
      logger.d("result:" + result);
    } else if ("clear".equals(action)) {
      ShareprefrenceUtil.saveString(context, moduleKey, fetchKey, null);
    }
    return result;
  }

@Override
public void dispatch(Message msg,WebView webView) {
	
}

}
