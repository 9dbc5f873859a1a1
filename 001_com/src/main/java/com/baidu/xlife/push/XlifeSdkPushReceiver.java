/*
 * Receiver for broadcasts sent by the push SDK. For a RECEIVE action it parses the JSON reply and,
 * when appid, userId and channelId are all present, reports the binding through
 * XlifePushManager.bindServer. For an SDK_MESSAGE action it forwards the message string to
 * XlifePushManager.operatePushMessage. Intents with an empty action are ignored.
 */
package com.baidu.xlife.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受sdk的整体通信
 */
public class XlifeSdkPushReceiver extends BroadcastReceiver {

    private static final ILogger logger = LoggerFactory.getLogger(
            "push", "XlifeSdkPushReceiver");

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            DebugManager.init(ctx);
            logger.w(">>>>>>action:" + action);
            if (action.equals("com.baidu.android.pushservice.action.sdk.RECEIVE")) {
                //sdk的方法
                String method = intent.getStringExtra("method");
                // The error code is read as an int from the "error_msg" extra and defaults to 0
                // when the extra is absent.
                int errorCode = intent.getIntExtra("error_msg", 0);
                // The content bytes are decoded with the platform default charset.
                String content = new String(intent.getByteArrayExtra("content"));
                String channelId = "";
                String userId = "";
                String appid = "";
                // The JSON is parsed only when the error code is 0. On a nonzero code the three
                // ids stay empty, so bindServer is skipped.
                if (errorCode == 0) {
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONObject params = json.optJSONObject("response_params");
                        if (params != null) {
                            // optString returns an empty string for a missing key, so a partial
                            // response_params still fails the check below.
                            channelId = params.optString("channel_id");
                            userId = params.optString("user_id");
                            appid = params.optString("appid");
                        }
                    } catch (JSONException e) {
                        logger.e(e.getMessage(), e);
                    }
                }
                logger.w(content + ":" + method + ":" + errorCode);
                // bindServer is called only when all three ids are non-empty, e.g. a reply without
                // channel_id binds nothing.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(appid)
                        && !TextUtils.isEmpty(channelId)) {
                    XlifePushManager.bindServer(ctx, appid, userId, channelId);
                }
            } else if (action.equals("com.baidu.android.pushservice.action.SDK_MESSAGE")) {
                String message = intent.getStringExtra("message_string");
                if (!TextUtils.isEmpty(message)) {
                    // Non-empty SDK messages take the same path as messages delivered to the other
                    // push receivers.
                    XlifePushManager.operatePushMessage(ctx, message);
                }
            }
        }
    }

}
