/*
 * Singleton that holds one ApiClient and implements ApiCredentials by returning AppConfig's key,
 * its secret and a numeric form of its version. init must run first, because it registers this
 * object as AppGlobals.coreEnviroment, creates the client and gives it the device id. Until then
 * every query returns null, and delete and storeToken do nothing. The query methods forward a
 * method name and a parameter map to the client. Two of them return null on I/O or expired-auth
 * errors, while the JSON-string variant lets those exceptions reach the caller.
 */
package com.selvanix.api;

import android.content.Context;
import android.text.TextUtils;

import com.selvanix.core.ApiCredentials;
import com.selvanix.core.AppGlobals;
import com.selvanix.core.api.ApiClient;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.auth.PreferenceCredentialStore;
import com.selvanix.core.util.DeviceInfo;
import com.selvanix.core.util.Logger2;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MusicApi implements ApiCredentials {
	private static final MusicApi instance = new MusicApi();
	private ApiClient api;
	private String cachedAppVersion;

	public static MusicApi getInstance() {
		return instance;
	}

	public void delete() {
		if (api != null) {
			try {
				// Any exception while clearing the stored and the in-client credentials is only
				// logged, so delete returns normally for any exception.
				PreferenceCredentialStore.getInstance().delete("",null);
				api.clearCredential();
			} catch (Exception e) {
				Logger2.e(e.getMessage());
			}
		}
	}

	@Override
	public String getAPIKey() {
		return AppConfig.APP_KEY;
	}

	@Override
	public String getAPISecret() {
		return AppConfig.APP_SECRET;
	}

	@Override
	public String getAppVersion() {
		// Computed once and cached, so later changes to AppConfig.APP_VERSION are not seen. Each
		// dot-separated part is scaled by 10^6, 10^4, 10^2 and then 1, so "1.2.3" gives 1000000 +
		// 20000 + 300 = 1020300. Parts must be plain integers, and each must stay below 100 to
		// keep its own two digits.
		if (TextUtils.isEmpty(this.cachedAppVersion)) {
			String[] version = AppConfig.APP_VERSION.split("\\.");
			int intVersion = 0;
			int ii = 6;
			for (int i = 0; i < version.length; i++, ii -= 2) {
				int multi = 1;
				for (int j = 1; j <= ii; j++) {
					multi *= 10;
				}
				intVersion += Integer.valueOf(version[i]) * multi;
			}
			this.cachedAppVersion = String.valueOf(intVersion);
		}
		return this.cachedAppVersion;
	}

	public InputStream getResponseStream(String method,
			Map<String, Object> baseRequestParams) {
		InputStream result = null;
		if (this.api != null) {
			try {
				result = api.getResponseWithInputStream(method, baseRequestParams);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AuthExpiredException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void init(Context context,boolean debug) {
		AppGlobals.coreEnviroment = this;
		this.api = new ApiClient();
		this.api.setShowInvalideSongs(debug);
		String did = DeviceInfo.getDeviceID(context);
		this.api.setDeviceId(did);
	}

	public ApiResponse queryMusic(String method,
			Map<String, Object> baseRequestParams) {
		ApiResponse result = null;
		if (this.api != null) {
			try {
				result = api.getResponse(method, baseRequestParams);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AuthExpiredException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String queryMusicJsonString(String method,
			Map<String, Object> baseRequestParams)
			throws NoSuchAlgorithmException, IOException,
			AuthExpiredException, ResponseErrorException {
		String result = null;
		if (this.api != null) {
			result = api.getResponseJsonString(method, baseRequestParams);
		}
		return result;
	}

	public void storeToken(String accessToken, String refreshToken,
			long expiredIn, String oauthId, String uid) {
		if (this.api != null) {

			// The credentials are persisted before the client is switched to oauthId.
			PreferenceCredentialStore.getInstance().store(oauthId, uid, accessToken, refreshToken, expiredIn);

			api.updateOAuth(oauthId);
		}
	}
}
