package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for the Baidu push SDK's entry point. There is no push service on this machine:
 * sdkStartWork binds at once on this device and reports the bind the way the SDK does, with the
 * broadcast com.baidu.android.pushservice.action.sdk.RECEIVE (method, error_msg, content =
 * {"response_params":{appid,user_id,channel_id}}) sent to the calling app. The ids are derived
 * from the api key, the package and the device, so they stay the same for one app on one device.
 */
public class PushManager {

    public static final String ACTION_SDK_RECEIVE = "com.baidu.android.pushservice.action.sdk.RECEIVE";

    /**
     * Binds at once with no network in this stub, never fails and ignores loginType. The SDK
     * instead registers through Baidu's push server, which assigns the ids.
     */
    public static void sdkStartWork(Context context, String apiKey, int loginType) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appId = String.valueOf(Math.abs(String.valueOf(apiKey).hashCode()));
        String userId = String.valueOf(Math.abs((long) (device + "|user").hashCode()));
        String channelId = String.valueOf(Math.abs((long) (context.getPackageName() + "|" + apiKey + "|" + device).hashCode()));
        String content = "{\"response_params\":{\"appid\":\"" + appId + "\",\"user_id\":\"" + userId
                + "\",\"channel_id\":\"" + channelId + "\"}}";
        Intent intent = new Intent(ACTION_SDK_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("error_msg", 0);
        intent.putExtra("content", content.getBytes());
        context.sendBroadcast(intent);
    }
}
