package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's result handler (not served by any registry). */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
