/*
 * Receives the outcome of XiamiSDK.login: binding needed, success, or an error code.
 */
package com.selvanix.sdk.account;

public interface ILoginCallback {
    public void onBindAccount(String openId, long userId);
    public void onLoginSuccess(String openId, long userId);
    public void onError(int result);
}
