/*
 * Builds OAuth credentials that share the builder's access method, transport, JSON factory, token
 * URL and client authentication, and keeps them in an optional store. loadCredential fills a fresh
 * credential from the store, and createAndStoreCredential fills one from a token response and
 * saves it. refreshTokenRequest prepares a PasswordTokenRequest that exchanges a refresh token.
 * With no store set, loads return null and stores and deletes do nothing.
 */
package com.selvanix.core.auth;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/** The OAuth credential of a user: loaded from and kept in the credential store, refreshed at the token URL. */
public class AuthorizationFlow {
	private final Builder builder;

	/**
	 * Package-private, so instances come only from Builder.build. The builder is kept by
	 * reference, so a later setCredentialStore call on it is seen here.
	 */
	AuthorizationFlow(Builder builder) {
		this.builder = builder;
	}

	/** The stored credential, or null when none is kept. */
	public Credential loadCredential(String userId) throws IOException {
		Credential credential = newCredential();
		// The credential is built before the load because the store fills it in place and reports
		// whether it found anything.
		if (builder.credentialStore == null || !builder.credentialStore.load(userId, credential)) {
			return null;
		}
		return credential;
	}

	public void deleteCredential(String userId, Credential credential) throws IOException {
		if (builder.credentialStore != null) {
			builder.credentialStore.delete(userId, credential);
		}
	}

	public PasswordTokenRequest refreshTokenRequest(String refreshToken) {
		return new PasswordTokenRequest(builder.transport, builder.jsonFactory, builder.tokenServerUrl)
				.setRefreshToken(refreshToken).setClientAuthentication(builder.clientAuthentication);
	}

	public Credential createAndStoreCredential(TokenResponse response, String userId) throws IOException {
		// The credential is stored only after it is filled from the response, so the store sees
		// the new tokens.
		Credential credential = newCredential().setFromTokenResponse(response);
		if (builder.credentialStore != null) {
			builder.credentialStore.store(userId, credential);
		}
		return credential;
	}

	private Credential newCredential() {
		return new Credential.Builder(builder.method).setTransport(builder.transport)
				.setJsonFactory(builder.jsonFactory).setTokenServerUrl(builder.tokenServerUrl)
				.setClientAuthentication(builder.clientAuthentication).build();
	}

	public static class Builder {
		final Credential.AccessMethod method;
		final HttpTransport transport;
		final JsonFactory jsonFactory;
		final GenericUrl tokenServerUrl;
		final HttpExecuteInterceptor clientAuthentication;
		final String clientId;
		CredentialStore credentialStore;

		public Builder(Credential.AccessMethod method, HttpTransport transport, JsonFactory jsonFactory,
				GenericUrl tokenServerUrl, HttpExecuteInterceptor clientAuthentication, String clientId) {
			this.method = method;
			this.transport = transport;
			this.jsonFactory = jsonFactory;
			this.tokenServerUrl = tokenServerUrl;
			this.clientAuthentication = clientAuthentication;
			this.clientId = clientId;
		}

		public Builder setCredentialStore(CredentialStore credentialStore) {
			this.credentialStore = credentialStore;
			return this;
		}

		public AuthorizationFlow build() {
			return new AuthorizationFlow(this);
		}
	}
}
