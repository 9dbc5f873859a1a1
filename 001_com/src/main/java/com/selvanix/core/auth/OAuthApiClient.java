/*
 * Signs and sends API calls and keeps their OAuth access token fresh. baseRequest first runs
 * checkToken, which refreshes an expired credential through the flow built in updateOAuth. It then
 * adds the method, version and show_invalid_song parameters, and buildSignedRequest adds device,
 * app and call ids, signs everything with getApiSig and appends the access token. Each request
 * comes from a new factory whose AuthRequestInitializer sets headers and timeouts, and one socket
 * timeout is retried. The user id is static and shared by all instances.
 */
package com.selvanix.core.auth;

import android.util.Pair;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.selvanix.core.AppGlobals;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.util.ApiConfig;
import com.selvanix.core.util.AppConstants;
import com.selvanix.core.util.Logger2;
import com.selvanix.core.utils.SecurityUtils;
import com.selvanix.core.utils.SyncClock;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OAuthApiClient {
	/**
	 * These are built from ApiConfig.API_HOST when the class loads. ACCOUNT_PAGE_URL and
	 * DETAIL_PAGE_URL copy ENDPOINT at that moment, so assigning ENDPOINT later does not change
	 * them.
	 */
	public static String API_ENDPOINT = "http://" + ApiConfig.API_HOST + "/api";
	public static String ENDPOINT = "http://" + ApiConfig.API_HOST + "/sdk";
	public static String TOKEN_URL = "http://" + ApiConfig.API_HOST
			+ "/api/oauth2/token";
	public static String ACCOUNT_PAGE_URL = ENDPOINT + "/third/account";
	public static String DETAIL_PAGE_BASE_URL = "/third/detail-web";
	public static String DETAIL_PAGE_URL = ENDPOINT + DETAIL_PAGE_BASE_URL;

	/**
	 * Token error codes. refreshToken treats both as an expired login, while baseRequest checks
	 * only the first.
	 */
	public static final String ERR_INVALID_GRANT = "invalid_grant";
	public static final String ERR_TOKEN_NOT_EXIST = "token_not_exist";

	private final String clientType = "sdk";

	private final int connectTimeout = 8000;
	private final int readTimeout = 60000;

	private AuthorizationFlow authFlow;
	private Credential credential = null;

	private String deviceId;

	private boolean showInvalidSongs = true;
	/**
	 * Static, so updateOAuth on any instance changes the id every instance uses to store and
	 * delete credentials.
	 */
	private static String userId;
	String userAgent = AppConstants.USER_AGENT;
	static final com.google.api.client.c.a.a_2 httpTransport = new com.google.api.client.c.a.a_2();

	public OAuthApiClient() {
		this(PreferenceCredentialStore.getUserId());
	}

	/**
	 * A new transport and factory are made for each call, so the current proxy settings apply to
	 * every request.
	 */
	private HttpRequestFactory createRequestFactory() {
		final HttpTransport httpTransport = createHttpTransport();
		return httpTransport.createRequestFactory(new AuthRequestInitializer(
				this));
	}

	public OAuthApiClient(String userId) {
		updateOAuth(userId);
	}

	// adds the common parameters and the signature to the request url
	private GenericUrl buildSignedRequest(String baseUrl,
			Map<String, Object> params, String deviceId)
			throws NoSuchAlgorithmException {
		GenericUrl request = new GenericUrl(baseUrl);

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();

			// A List value must hold Pair<String,String>, and each pair becomes its own parameter.
			// Key tags with pairs (a,x) and (b,y) sends tags[a]=x and tags[b]=y, and an empty list
			// sends tags with an empty value.
			if (value instanceof List) {
				List<Pair<String, String>> pairs = (List<Pair<String, String>>) value;

				if (pairs.isEmpty()) {
					request.set(entry.getKey(), "");
				} else {
					for (Pair<String, String> pair : pairs) {
						request.set(entry.getKey() + "[" + pair.first + "]",
								pair.second);
					}
				}
			} else {
				request.set(entry.getKey(), value);
			}
		}

		if (deviceId != null) {
			request.set("device_id", deviceId);
			// The added values also go into the caller's params map so that the signature covers
			// them, which changes that map.
			params.put("device_id", deviceId);
		}

		if (AppGlobals.coreEnviroment != null) {
			request.set("app_v", AppGlobals.coreEnviroment.getAppVersion());
			params.put("app_v", AppGlobals.coreEnviroment.getAppVersion());
			request.set("api_key", AppGlobals.coreEnviroment.getAPIKey());
			params.put("api_key", AppGlobals.coreEnviroment.getAPIKey());
		}

		// The current time in milliseconds serves as call_id, so it changes from call to call.
		long id = System.currentTimeMillis();
		request.set("call_id", id);
		params.put("call_id", id);

		// Signed before access_token is added, so the token is never part of the signature.
		String api_sig = OAuthApiClient.getApiSig(params);
		request.set("api_sig", api_sig);

		if (credential != null) {
			request.set("access_token", credential.getAccessToken());
		}

		return request;
	}

	private static HttpTransport createHttpTransport() {
		Proxy proxy = NetworkSettings.getInstance().getProxy();

		if (NetworkSettings.getInstance().isProxyOpened()
				&& NetworkSettings.getInstance().getProxy() != null) {
			return new NetHttpTransport.Builder()
					.setProxy(proxy).build();
		} else {
			return new NetHttpTransport.Builder().build();
		}

	}

	/**
	 * Sorts the parameters with KeyComparator, joins each key with its value, appends the API
	 * secret and returns the MD5 of that text. A plain entry v=1.1 adds "v1.1", and a list under
	 * tags with pairs (a,x) and (b,y) adds "tagsx,y", using only the second of each pair. The
	 * result is an empty string when coreEnviroment is null or MD5 fails.
	 */
	public static String getApiSig(Map<String, Object> params)
			throws NoSuchAlgorithmException {
		// must sorted by TreeMap
		Map<String, Object> map = new TreeMap<String, Object>(new KeyComparator());
		map.putAll(params);

		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();

		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object value = entry.getValue();
			if (value instanceof List) {
				List<Pair<String, String>> list = (List<Pair<String, String>>) value;
				sb.append(entry.getKey());
				int length = list.size();
				for (int i = 0; i < length; i++) {
					Pair<String, String> pair = list.get(i);
					sb.append(pair.second);
					if (i < length - 1) {
						sb.append(",");
					}
				}
			} else {
				sb.append(entry.getKey() + entry.getValue());
			}
		}
		String result = "";

		if (AppGlobals.coreEnviroment != null) {
			String content = sb.toString()
					+ AppGlobals.coreEnviroment.getAPISecret();
			try {
				result = SecurityUtils.md5(content);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Uses the API endpoint with version 1.1, while request below uses the sdk endpoint with "sdk"
	 * as the version.
	 */
	public HttpResponse apiRequest(String apiMethod,
			Map<String, Object> params, String methodValue, HttpContent content)
			throws NoSuchAlgorithmException, IOException,
			AuthExpiredException {

		return baseRequest(API_ENDPOINT, "1.1", apiMethod, params, methodValue,
				content);
	}

	public HttpResponse baseRequest(String endPoint, String version,
			String apiMethod, Map<String, Object> params, String methodValue,
			HttpContent content) throws NoSuchAlgorithmException,
			IOException, AuthExpiredException {

		// Only invalid_grant stops the call here. Other token errors and argument or security
		// errors are logged, and the call goes on with the current token. IOException and
		// AuthExpiredException from a refresh pass through to the caller.
		try {
			checkToken();
		} catch (TokenResponseException e) {
			e.printStackTrace();
			String error = e.getDetails().getError();
			Logger2.e("error:" + error);
			if (ERR_INVALID_GRANT.equals(error) == true) {
				throw new AuthExpiredException();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger2.e("error:" + e.getMessage());
		} catch (SecurityException e) {
			e.printStackTrace();
			Logger2.e("error:" + e.getMessage());
		}

		// A non-null map is filled in place, so the caller sees the added parameters.
		if (params == null)
			params = new HashMap<String, Object>();
		params.put("method", apiMethod);
		params.put("v", version);

		if (showInvalidSongs) {
			params.put("show_invalid_song", "1");
		} else {
			params.put("show_invalid_song", "0");
		}

		GenericUrl url = buildSignedRequest(endPoint, params, this.deviceId);
		// the logged copy leaves out the access token
		GenericUrl logUrl = url.clone();
		logUrl.remove("access_token");
		Logger2.d(logUrl.build());

		HttpRequest httpRequest = createRequestFactory().buildRequest(
				methodValue, url, content);

		HttpResponse resp = null;
		try {
			resp = httpRequest.execute();

			Logger2.v("resp received.");

		} catch (SocketTimeoutException e) {
			// retry once after a timeout
			Logger2.w(logUrl.build() + "\nsocket time out,try again.");
			// Retries once; a second timeout is not caught and reaches the caller.
			resp = httpRequest.execute();
			Logger2.v("resp received.");

		}
		return resp;
	}

	/**
	 * Refreshes once the synced clock reaches the credential's expiry. Without a credential it
	 * does nothing.
	 */
	public void checkToken() throws IllegalArgumentException,
			IOException, AuthExpiredException {
		if (this.credential != null
				&& SyncClock.getCurrentSyncMills() >= this.credential
						.getExpirationTimeMilliseconds()) {
			Logger2.d("old access token expired,refresh ....");
			refreshToken();
		}
	}

	/**
	 * Deletes the stored credential for the shared user id. The in-memory credential is cleared
	 * only if the delete does not throw, and nothing happens before updateOAuth has built a flow.
	 */
	public void clearCredential() {
		try {
			if (authFlow != null){
				authFlow.deleteCredential(userId, credential);
				credential = null;
			}
		} catch (IOException e) {
			Logger2.e(e.getMessage());
		}
	}

	/**
	 * Trades the refresh token for new tokens and stores the result under the shared user id.
	 * token_not_exist and invalid_grant become AuthExpiredException and other token errors are
	 * rethrown. An error without details returns normally and keeps the old credential.
	 */
	public void refreshToken() throws IllegalArgumentException,
			IOException, AuthExpiredException {

		try {
			TokenResponse response = authFlow.refreshTokenRequest(
					credential.getRefreshToken()).execute();

			this.credential = authFlow.createAndStoreCredential(response,
					userId);

			Logger2.d("refresh by refresh token successed");

		} catch (TokenResponseException e) {
			e.printStackTrace();

			TokenErrorResponse details = e.getDetails();
			if (details != null) {

				String error = details.getError();
				Logger2.d("token response err:" + error);

				if (ERR_TOKEN_NOT_EXIST.equals(error)
						|| ERR_INVALID_GRANT.equals(error)) {
					Logger2.d("refresh by refresh token fail.");
					throw new AuthExpiredException();
				} else {
					// other http code
					throw e;
				}
			}
		}
	}

	public HttpResponse request(String apiMethod,
			Map<String, Object> params, String methodValue, HttpContent content)
			throws NoSuchAlgorithmException, IOException,
			AuthExpiredException {
		return baseRequest(ENDPOINT, clientType, apiMethod, params,
				methodValue, content);
	}

	/**
	 * Used by every later request; null leaves device_id out of both the URL and the signature.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setShowInvalideSongs(boolean show) {
		showInvalidSongs = show;
	}

	/**
	 * Without coreEnviroment only the user id changes, and the previous flow and credential stay.
	 * The flow's token transport is made once here, so later proxy changes do not reach token
	 * refreshes. A failed load is logged and keeps the previous credential.
	 */
	public void updateOAuth(String userId) {
		OAuthApiClient.userId = userId;

		if (AppGlobals.coreEnviroment != null) {
			String appKey = AppGlobals.coreEnviroment.getAPIKey();

			this.authFlow = new AuthorizationFlow.Builder(
					BearerToken.authorizationHeaderAccessMethod(),
					createHttpTransport(), httpTransport,
					new GenericUrl(TOKEN_URL), new ClientParametersAuthentication(appKey, null),
					appKey).setCredentialStore(new PreferenceCredentialStore()).build();
			try {

				this.credential = authFlow.loadCredential(userId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
