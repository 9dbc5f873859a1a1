/*
 * Static facade over the MusicApi singleton. init must be called before any query: it stores the
 * context in AppGlobals, then initialises MusicApi, which creates the client. Queries made before
 * init return null. The other methods forward their arguments unchanged, and queryMusicJsonString
 * passes every declared exception through to the caller.
 */
package com.selvanix.api;

import android.content.Context;

import com.selvanix.core.AppGlobals;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.util.Logger2;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MusicSdk {
	public static void delete(){
	    MusicApi.getInstance().delete();
	}

	public static void enableLog(boolean isEnable){
	    Logger2.enableLog(isEnable);
	}

	public static void init(Context context,boolean debug) {
		AppGlobals.context = context;
	    MusicApi.getInstance().init(context,debug);
	}

	public static ApiResponse queryMusic(String method, Map<String, Object> params) {
		return MusicApi.getInstance().queryMusic(method, params);
	}

	public static String queryMusicJsonString(String method, Map<String, Object> baseRequestParams) throws NoSuchAlgorithmException,
	IOException, AuthExpiredException, ResponseErrorException{
		return MusicApi.getInstance().queryMusicJsonString(method, baseRequestParams);
	}

	public static void storeToken(String accessToken, String refreshToken,
			long expiredIn, String oauthId, String uid) {
		MusicApi.getInstance().storeToken(accessToken, refreshToken, expiredIn, oauthId, uid);
	}
}
