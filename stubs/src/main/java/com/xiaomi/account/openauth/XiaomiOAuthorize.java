package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Xiaomi account sign-in SDK (not served by any registry): the members the app calls.
 * There is no Xiaomi account service here, so it grants no token: a sign-in and an open-API call both end
 * in an {@link XMAuthericationException} from the future's getResult.
 */
public class XiaomiOAuthorize {
    private Long appId;

    public XiaomiOAuthorize setAppId(Long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scopes) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return new XiaomiOAuthFuture<>(new XMAuthericationException(
                "no Xiaomi account service: sign-in for app " + appId + " refused"));
    }

    public XiaomiOAuthFuture<String> callOpenApi(Context context, Long appId, String path, String accessToken,
                                                 String macKey, String macAlgorithm) {
        return new XiaomiOAuthFuture<>(new XMAuthericationException(
                "no Xiaomi account service: " + path + " refused"));
    }
}
