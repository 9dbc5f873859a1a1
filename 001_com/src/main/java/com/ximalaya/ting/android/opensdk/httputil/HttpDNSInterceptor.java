/*
 * An OkHttp interceptor that retries a failed request once against an IP configured for its host.
 * The host-to-IP table comes from the dnsconfig preference at construction; with a null context it
 * stays empty and nothing is retried.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDNSInterceptor implements Interceptor {

    private HashMap<String, String> map = new HashMap<>();
    
    public HttpDNSInterceptor(Context context) {
		super();
		if (context != null) {
			map = SharedPreferencesUtil.getInstance(context).getHashMapByKey("dnsconfig");
		}
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Response originalResponse = null;
		Request oldRequest = chain.request();
		HttpUrl url = oldRequest.url();
		String u = url.toString();

		String host = url.host();
		try {
			// An exception is swallowed, leaving originalResponse null so the fallback can still
			// run.
			originalResponse = chain.proceed(oldRequest);
		} catch (Exception e) {
			
		}
		Logger.d("HttpDNSInterceptor", ":host=" + host);
		// On failure, retry with the first configured IP for this host
		if ((originalResponse == null || !originalResponse.isSuccessful()) && map.containsKey(host)) {
            Request.Builder builder = oldRequest.newBuilder();
			String[] s = map.get(host).split(",");
			String ip = s[0];
			Logger.d("HttpDNSInterceptor", ip);
			builder.url(u.replaceFirst(host, ip));

			try {
				Response response = chain.proceed(builder.build());
				if (response != null) {
					return response;
				}
			} catch (Exception e) {
				// The earlier unsuccessful response is dropped too, so the call ends in the
				// IOException below.
				originalResponse = null;
			}
		}

		if (originalResponse == null) {
			throw  new IOException("application interceptor returned null");
		}
		
		return originalResponse;
	}

}
