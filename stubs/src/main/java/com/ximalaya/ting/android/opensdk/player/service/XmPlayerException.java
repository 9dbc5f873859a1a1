package com.ximalaya.ting.android.opensdk.player.service;

/** Stand-in for the Ximalaya SDK's player error (not served by any registry). */
public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
