/*
 * Uses the platform Base64 codec: decoding takes the default flags, and encoding uses NO_WRAP, so
 * the output has no line breaks.
 */
package com.baidu.xlife.utils;

import android.util.Base64;

/**
 * Base64编解码
 */
public class Base64Coder {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
