/*
 * Answers account requests from page JavaScript. A login-state request checks the login cookie
 * synchronously through EngineProxy. When the user is logged in, it also starts an asynchronous
 * user-name lookup; UserNameCallback posts message 1001 back through jsCallback, and dispatch then
 * calls the page's named JavaScript function with the escaped user name and avatar. isEnabled
 * stores URL patterns in RedirectUrlHelper, and the synchronous getters always return null.
 */
package com.baidu.xlife.hostweb.bussiness.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.bussiness.AbstractData;
import com.baidu.xlife.hostweb.util.JsManager;
import com.baidu.xlife.hostweb.util.RedirectUrlHelper;

public class AccountJsHandler extends AbstractData {
	
	public AccountJsHandler(Context context, JsManager.JsCallback jsCallback, IdentityInfo identityInfo, IXlifeViewListener listener) {
		super(context, jsCallback, identityInfo, listener);
	}
	
	private EngineProxy engineProxy = new EngineProxy();

	//检查登录状态。已登陆则异步获取用户名后调用javascript
	private String checkLoginState(String js_method_key) {
		String strDisplayName = "";
		Bundle bundle = new Bundle();
		bundle.putString("action", "hasBDUSSCookieSync");
		Object  object = engineProxy.execSync("accountManagerProxy", bundle);
		boolean result = object == null ? false : (Boolean) object;
		if(result) {
			// The same bundle is reused, so only the action key changes for the asynchronous call.
			bundle.putString("action", "getUserNameCookieAsyn");
			engineProxy.execAsyn("accountManagerProxy", bundle, new UserNameCallback(this,js_method_key));
			strDisplayName = "已登录";
		}
		return  strDisplayName;
	}
	
	@Override
	public String fetchValueWithKey(String action, String value,String js_method_key) {
		// Registers this handler on every call, under the same 'account' key that UserNameCallback
		// writes into module_key.
		jsCallback.putHandler("account", this);
		String ret = null;
		if ("account_execute_loginstate".equals(action))
            ret = checkLoginState(js_method_key);
		return ret;
	}
	

	
	/** 将用户名和头像回传给页面的js方法 */
	@Override
	public void dispatch(Message msg,WebView webView) {
		switch (msg.what) {
		case 1001:
            // Escaping keeps a value such as O'Brien, sent as O\'Brien, inside the single-quoted
            // argument of the generated call.
            String userName = escapeJs(msg.getData().getString("userName"));
            String headPic = escapeJs(msg.getData().getString("headPic"));
            String js_method_key = msg.getData().getString("js_method_key");
            try {
            	webView.loadUrl("javascript:" + js_method_key + "('"+userName+"', '"+headPic+"')");
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
		default:
			break;
		}
	}

	/** 转义js单引号字符串中的特殊字符 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; doing it later would double the backslashes just added
		// for quotes and line breaks.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	public String getSyncData(String action, String value) {
		String ret = null;
		return ret;
	}

	@Override
	public Object fetchValue(String action, String value) {		
		String ret = getSyncData(action, value);
		return ret;
	}

	@Override
	public boolean isEnabled(String action, String value) {
		if ("account_set_login_url_pattern".equals(action)) {
			RedirectUrlHelper.setLoginPattern(value);;
        }else if ("account_set_redirect_url_pattern".equals(action)) {
        	RedirectUrlHelper.setSpecifyParamPattern(value);
        }
		return true;
	}
	@Override
	public String getString2(String action, String value) {
		return null;
	}
}
