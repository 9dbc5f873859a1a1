/*
 * Serves general requests from page JavaScript. fetchValue answers synchronous lookups of city,
 * device info, request signatures and the restored flag. A toast request goes out through
 * jsCallback and comes back into dispatch. isEnabled sets the restored flag, and getString2
 * forwards a close request to the view listener.
 */
package com.baidu.xlife.hostweb.bussiness.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.bussiness.AbstractData;
import com.baidu.xlife.hostweb.page.XlifeWebViewImpl;
import com.baidu.xlife.hostweb.util.JsManager;
import com.baidu.xlife.utils.SignUtils;

public class CommonJsHandler extends AbstractData {
	
	public CommonJsHandler(Context context,JsManager.JsCallback jsCallback,
			IdentityInfo identityInfo, IXlifeViewListener listener) {
		super(context,jsCallback,identityInfo, listener);
	}
	
	@Override
	public String fetchValueWithKey(String action, String value,String js_method_key) {
		// The message is built and the handler registered under 'common' before the action check,
		// so any action re-registers it even when nothing is sent.
		Message m = buildMessage("common", value, js_method_key);
		jsCallback.putHandler("common", this);
		if ("common_show_toast".equals(action)) {
			//调用dispatch(Message msg,WebView webView)
			m.what = 3001;
			jsCallback.sendMessage(m);
			logger.d("i am in CommonPage executeActionAsyc");
		}
		return null;
	}
	
	

	@Override
	public void dispatch(Message msg,WebView w) {
		switch (msg.what) {
		case 3001:
			logger.d("i am in CommonPage onHandler");
			String content = msg.getData().getString("js_content_key");
			if(!TextUtils.isEmpty(content))
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public String getSyncData(String action, String value) {
		logger.d("I am in CommonPage getSyncData hahhahah");
		String ret = null;
		if ("common_get_current_city".equals(action)){
			// The current city comes from the static defaults that CityJsHandler and
			// IndexJsHandler write; the located city below is read from identityInfo.
			ret = toJsonString(buildCityJson(defaultCityName, defaultCityCode));
        }else if ("common_get_device_info".equals(action)) {
        	ret = identityInfo.getDeviceInfo();
		}else if ("common_get_sign".equals(action)){
			ret = SignUtils.getSign(value);
		}else if ("common_get_sign_url".equals(action)){
			// The two sign-URL actions differ only in the boolean passed to SignUtils.getSignUrl.
			ret = SignUtils.getSignUrl(value, false);
		}else if ("common_get_sign_url_with_statistics".equals(action)){
			ret = SignUtils.getSignUrl(value, true);
		}else if ("common_get_located_city".equals(action)) {
			ret = toJsonString(buildCityJson(identityInfo.getCityName(), identityInfo.getCityId()));
		}else if ("common_has_load".equals(action)){
			ret = XlifeWebViewImpl.getRestored();
		}
		return ret;
	}

	@Override
	public Object fetchValue(String action, String value) {
		String ret = getSyncData(action, value);
		return ret;		
	}

	@Override
	public boolean isEnabled(String action, String value) {
		if ("common_has_load".equals(action))
			XlifeWebViewImpl.setRestored(value);
		return true;
	}
	@Override
	public String getString2(String action, String value) {
		if ("common_exit_webview".equals(action)){
			logger.d("comond exit webview");
        	Bundle bundle = new Bundle();
			// Exit is reported as command 3001, which ViewEventForwarder turns into a Message with
			// what 3001 on the proxy's handler.
			bundle.putInt("webactivity_exit_type", Constant.TYPE_WEBACTIVITY_CLOSE);
			viewListener.onPluginViewCommand(3001, bundle);
		}
		return null;
	}
}
