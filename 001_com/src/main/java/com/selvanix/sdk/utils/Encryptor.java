/*
 * Base64-decodes the text and reads the bytes as UTF-8. Malformed Base64 makes Base64.decode throw
 * IllegalArgumentException.
 */
package com.selvanix.sdk.utils;

import android.util.Base64;

/** Reads a song's listen_file: the music API sends the URL Base64-encoded. */
public class Encryptor {
    public static String decryptUrl(String encrypted) {
        try {
            return new String(Base64.decode(encrypted, Base64.DEFAULT), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
