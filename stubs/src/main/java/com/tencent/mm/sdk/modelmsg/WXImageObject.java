package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/** Stand-in for the WeChat SDK's image content (not served by any registry); a null bitmap carries none. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.toBytes(bitmap);
    }

    @Override
    public String toString() {
        return "image:" + (imageData == null ? "none" : imageData.length + " bytes");
    }
}
