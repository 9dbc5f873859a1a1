/*
 * Prepares an HTTP request for a token call: it runs the request's own initializer, then chains
 * client authentication onto whatever interceptor that initializer left.
 */
package com.selvanix.core.auth;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

/** Sets up a token request: the request's own initializer, then the client authentication on execute. */
class TokenRequestInitializer implements HttpRequestInitializer {
	final PasswordTokenRequest tokenRequest;

	TokenRequestInitializer(PasswordTokenRequest tokenRequest) {
		this.tokenRequest = tokenRequest;
	}

	@Override
	public void initialize(HttpRequest request) throws IOException {
		if (tokenRequest.requestInitializer != null) {
			tokenRequest.requestInitializer.initialize(request);
		}
		// The interceptor is read after the caller's initializer runs, so one it installs is kept
		// and runs before client authentication.
		final HttpExecuteInterceptor interceptor = request.getInterceptor();
		request.setInterceptor(new HttpExecuteInterceptor() {
			@Override
			public void intercept(HttpRequest request) throws IOException {
				if (interceptor != null) {
					interceptor.intercept(request);
				}
				// Read at execute time, so client authentication set on the token request after
				// initialization still applies.
				if (tokenRequest.clientAuthentication != null) {
					tokenRequest.clientAuthentication.intercept(request);
				}
			}
		});
	}
}
