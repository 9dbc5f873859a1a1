/*
 * Callback pair that reports whether an image download succeeded or failed.
 */
package com.telvevel.xiaoying.Utils;

public interface ImageDownloadCallback {
    void success();
    void fail();
}
