package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Weibo share SDK's factory (not served by any registry). The Weibo app is never
 * installed here: the handle says so, and a request is written to the log under the tag "WeiboShare" and
 * not delivered. A share result comes back to the app's activity as an intent whose int extra
 * {@link #EXTRA_ERR_CODE} is the result code (0 done, 1 cancelled, 2 failed); handleWeiboResponse hands
 * it on and answers false when the intent holds none.
 */
public class WeiboShareSDK {
    public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    private static final String TAG = "WeiboShare";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i(TAG, "registerApp " + appKey);
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                Log.i(TAG, "Weibo not installed, not sent: " + request);
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
