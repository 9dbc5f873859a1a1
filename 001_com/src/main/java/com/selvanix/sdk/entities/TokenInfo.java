/*
 * Holds the token data of a login response, filled by Gson through the @SerializedName keys:
 * access and refresh tokens with their expiry values, user and open IDs, a login URL and two
 * flags. It is a plain holder with no checks, and a key missing from the JSON leaves its field at
 * the Java default: zero, false or null.
 */
package com.selvanix.sdk.entities;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {

    /**
     * Gson matches on the annotation string, not the field name, so renaming a field is harmless
     * but changing a key stops that value from being parsed.
     */
    @SerializedName("access_expires")
    private long accessExpires;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_expires")
    private long refreshExpires;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("login_url")
    private String loginUrl;

    @SerializedName("open_id")
    private String openId;

    @SerializedName("need_bind")
    private boolean needBind;

    /**
     * An absent is_first key leaves this false, the same as an explicit false.
     */
    @SerializedName("is_first")
    private boolean isFirst;

    public long getAccessExpires() {
        return accessExpires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public long getRefreshExpires() {
        return refreshExpires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Paired with the getter isFirst(), not a getIsFirst method.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRefreshExpires(long refreshExpires) {
        this.refreshExpires = refreshExpires;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
