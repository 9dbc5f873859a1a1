package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's text content (not served by any registry). */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public String toString() {
        return "text:" + text;
    }
}
