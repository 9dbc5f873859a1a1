/*
 * Prepares every HTTP request built by OAuthApiClient's request factory: it fixes the user agent,
 * timeouts, redirect policy and JSON parser, and adds basic authentication while a proxy is in
 * use.
 */
package com.selvanix.core.auth;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;

import java.io.IOException;

class AuthRequestInitializer implements HttpRequestInitializer {
	final OAuthApiClient client;

	AuthRequestInitializer(OAuthApiClient client) {
		this.client = client;
	}

	@Override
	public void initialize(final HttpRequest request) throws IOException {
		request.setSuppressUserAgentSuffix(true);

		HttpHeaders headers = request.getHeaders();
		// Same condition OAuthApiClient uses to route requests through the proxy.
		if (NetworkSettings.getInstance().isProxyOpened()
				&& NetworkSettings.getInstance().getProxy() != null) {
			headers.setBasicAuthentication(com.selvanix.api.AppConfig.APP_KEY,
					com.selvanix.api.AppConfig.APP_SECRET);
		}
		headers.setUserAgent(client.userAgent);
		// Redirect responses reach the caller instead of being followed.
		request.setFollowRedirects(false);
		request.setConnectTimeout(8000);
		request.setReadTimeout(60000);
		request.setParser(new JsonObjectParser(OAuthApiClient.httpTransport));

	}
}
