package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's shared message (not served by any registry): the members the app uses. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;

    @Override
    public String toString() {
        return "text=" + textObject + " media=" + mediaObject;
    }
}
