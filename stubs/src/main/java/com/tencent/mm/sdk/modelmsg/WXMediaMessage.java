package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's shared message (not served by any registry): the members the app uses.
 */
public class WXMediaMessage {
    /** What a message carries: text, an image or a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Stored as full-quality PNG with no size check; the WeChat SDK uses JPEG and fails thumbnails
     * over 32 KB.
     */
    public void setThumbImage(Bitmap thumb) {
        thumbData = toBytes(thumb);
    }

    static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "title=" + title + " description=" + description + " object=" + mediaObject;
    }
}
