package com.xiaomi.account.openauth;

/**
 * Stand-in for the Xiaomi OAuth SDK's granted token (not served by any registry). The stand-in grants
 * none, so nothing makes one; it holds the getters the app reads.
 */
public class XiaomiOAuthResults {
    private String accessToken;
    private String macKey;
    private String macAlgorithm;

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}
