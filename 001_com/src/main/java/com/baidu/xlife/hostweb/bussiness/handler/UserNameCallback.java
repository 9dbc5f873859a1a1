/*
 * Receives the asynchronous user-name result started by AccountJsHandler.checkLoginState. When a
 * display name is present, it posts message 1001 through the handler's jsCallback, carrying the
 * name, the avatar and the JavaScript function key that AccountJsHandler.dispatch later calls.
 */
package com.baidu.xlife.hostweb.bussiness.handler;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.xlife.account.EmptyLifeCallback;

import org.json.JSONObject;

class UserNameCallback extends EmptyLifeCallback {
	final AccountJsHandler owner;
	final String jsMethodKey;
	UserNameCallback(AccountJsHandler owner, String jsMethodKey) {
		this.owner = owner;
		this.jsMethodKey = jsMethodKey;
	}
	@Override
	public void onFinish(JSONObject json) {
        String userName = json.optString("display_name");
        String headPic = json.optString("image");
        // No message is sent when display_name is empty, so the page function is never called; an
        // empty image still goes through.
        if (!TextUtils.isEmpty(userName)) {
        	AccountJsHandler.logger.d("onGetUserName  = " + userName);
        	Message message = owner.jsCallback.obtainMessage();
        	message.what = 1001;
        	Bundle data = new Bundle();
        	data.putBoolean("operate_label", true);
        	data.putString("module_key", "account");
        	data.putString("userName", userName);
        	data.putString("headPic", headPic);
        	data.putString("js_method_key", jsMethodKey);
        	message.setData(data);
        	owner.jsCallback.sendMessage(message);
        }
    }
}
