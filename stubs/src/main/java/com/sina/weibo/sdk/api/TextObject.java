package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's text content (not served by any registry). */
public class TextObject {
    public String text;

    @Override
    public String toString() {
        return "text:" + text;
    }
}
