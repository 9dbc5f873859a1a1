/*
 * Handles only JPush's custom-message action and ignores every other action the receiver gets. The
 * message text is parsed as JSON on the spot, and text that is not valid JSON is printed and
 * dropped.
 */
package com.telvevel.xiaoying.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's custom messages, whose text is the JSON payload, and hands each one to
 * PushedMessageUtils.
 */
public class XiaoyingJPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            try {
                PushedMessageUtils.processPushedMessage(context,
                        new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
