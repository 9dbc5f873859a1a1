package com.selvanix.core.auth;

/** Where the OAuth credential is kept (PreferenceCredentialStore). */
public interface CredentialStore extends com.google.api.client.auth.oauth2.CredentialStore {
}
