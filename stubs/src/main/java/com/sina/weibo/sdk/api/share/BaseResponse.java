package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's share result (not served by any registry): its code. */
public class BaseResponse {
    public int errCode;
}
