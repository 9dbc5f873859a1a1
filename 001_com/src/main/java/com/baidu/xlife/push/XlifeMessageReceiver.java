/*
 * Broadcast receiver that forwards dispatched push payloads to XlifePushManager and reacts to
 * package removal by rebinding. It ignores intents with an empty action and initialises
 * DebugManager before logging anything.
 */
package com.baidu.xlife.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * 用于Push SDK内部通信
 */
public class XlifeMessageReceiver extends BroadcastReceiver {
    
    private static final ILogger logger = LoggerFactory.getLogger(
            "push", "XlifeMessageReceiver");

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // DebugManager is initialised on every handled broadcast, because a receiver can run
            // in a fresh process.
            DebugManager.init(ctx);
            logger.w(">>>>>>action:" + action);
            if (action.equals("com.baidu.xlife.push.action.DISPATCH")) {
                String message = intent.getStringExtra("xlife_push");
                // Empty or missing payloads are dropped without calling the manager.
                if (!TextUtils.isEmpty(message)) {
                    
                    XlifePushManager.operatePushMessage(ctx, message);
                }
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                String dataString = intent.getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    // Takes the text after the last colon of the intent's data, so
                    // "package:com.example.app" becomes "com.example.app"; with no colon,
                    // lastIndexOf returns -1 and the whole string is kept.
                    String packageName = dataString.substring(
                            dataString.lastIndexOf(":")+1, dataString.length());
                    logger.i(">>>intent:" + intent + "===" + dataString + "===" + packageName + "===" + intent.getPackage());
                    // The removed package's name is handed to XlifePushManager.rebindNext.
                    XlifePushManager.rebindNext(ctx, packageName);
                }
            }
        }
    }

    
}
