package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the Weibo SDK's share request (not served by any registry). */
public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;

    @Override
    public String toString() {
        return "transaction=" + transaction + " " + multiMessage;
    }
}
