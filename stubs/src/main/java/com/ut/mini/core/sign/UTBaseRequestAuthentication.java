package com.ut.mini.core.sign;

/** Stand-in for the UT analytics SDK's request signing settings: the app key and secret. */
public class UTBaseRequestAuthentication {
    private final String appKey;
    private final String appSecret;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
