/*
 * Builds and sends a form-encoded OAuth token POST and parses the reply as a TokenResponse.
 * Because the class extends GenericData, its @Key fields become the form parameters through
 * UrlEncodedContent(this). setRefreshToken and setAccessToken each switch grant_type as well as
 * setting a token, so the most recent grant-type change decides what the server sees.
 * executeUnparsed sets the user agent and, when a proxy is active, Basic auth with the app key. It
 * retries once on a timeout and turns any non-success status into TokenResponseException.
 */
package com.selvanix.core.auth;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;
import com.selvanix.core.util.AppConstants;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class PasswordTokenRequest extends GenericData {

    @Key("access_token")
    private String accessToken;

    /**
     * Not used directly here; it is reachable by TokenRequestInitializer, which receives this
     * object.
     */
    HttpExecuteInterceptor clientAuthentication;

    private GenericUrl tokenServerUrl;

    @Key("grant_type")
    private String grantType;

    @Key("password")
    private String password;

    @Key("refresh_token")
    private String refreshToken;

    HttpRequestInitializer requestInitializer;

    @Key("username")
    private String username;

    /**
     * Sent as the entire User-Agent header, because the request suppresses the library's suffix.
     */
    private String userAgent = AppConstants.USER_AGENT;

    private final JsonFactory jsonFactory;

    private final HttpTransport transport;

    /**
     * Transport and JSON factory must be non-null, and the token URL must have no fragment;
     * grant_type starts as "password".
     */
    public PasswordTokenRequest(HttpTransport paramHttpTransport, JsonFactory paramJsonFactory,
                          GenericUrl paramGenericUrl)
    {
        this.transport = Preconditions.checkNotNull(paramHttpTransport);
        this.jsonFactory = Preconditions.checkNotNull(paramJsonFactory);
        setTokenServerUrl(paramGenericUrl);
        setGrantType("password");
    }

    public TokenResponse execute()
            throws IOException, TokenResponseException, IllegalArgumentException, EOFException {
        // executeUnparsed throws on any non-success status, so only a successful body is parsed
        // here.
        return executeUnparsed().parseAs(TokenResponse.class);
    }

    public final HttpResponse executeUnparsed()
            throws IOException, TokenResponseException
    {
            HttpRequestFactory requestFactory = this.transport
                    .createRequestFactory(new TokenRequestInitializer(this));
            // The form body comes from this object's own @Key fields: access_token, grant_type,
            // password, refresh_token and username.
            UrlEncodedContent content = new UrlEncodedContent(this);
            HttpRequest request = requestFactory
                    .buildPostRequest(this.tokenServerUrl, content);
            request.setParser(new JsonObjectParser(
                    this.jsonFactory));

            request
                    .setSuppressUserAgentSuffix(true);
            HttpHeaders headers = request.getHeaders();
            headers.setUserAgent(this.userAgent);

            // Basic auth with the app key and secret is added only when a proxy is both enabled
            // and configured.
            if(NetworkSettings.getInstance().isProxyOpened()&&NetworkSettings.getInstance().getProxy()!=null){
                headers.setBasicAuthentication(com.selvanix.api.AppConfig.APP_KEY, com.selvanix.api.AppConfig.APP_SECRET);
            }
            // Error statuses come back as normal responses, so the status check below can build a
            // TokenResponseException from the error body.
            request.setThrowExceptionOnExecuteError(false);
            HttpResponse resp = null;
            // One retry after a timeout; a second SocketTimeoutException propagates to the caller.
            try {
                resp = request.execute();
            } catch (SocketTimeoutException ste) {
                // 超时后重试一次
                resp = request.execute();
            }
            if (!resp.isSuccessStatusCode()) {
                throw TokenResponseException.from(this.jsonFactory, resp);
            }

            return resp;
    }

    public final HttpExecuteInterceptor getClientAuthentication()
    {
        return this.clientAuthentication;
    }

    public final String getGrantType()
    {
        return this.grantType;
    }

    public final JsonFactory getJsonFactory()
    {
        return this.jsonFactory;
    }

    public String getPassword()
    {
        return this.password;
    }

    public final HttpRequestInitializer getRequestInitializer()
    {
        return this.requestInitializer;
    }

    public final GenericUrl getTokenServerUrl()
    {
        return this.tokenServerUrl;
    }

    public final HttpTransport getTransport()
    {
        return this.transport;
    }

    public String getUsername()
    {
        return this.username;
    }

    /**
     * Also forces grant_type to "access_token". For example, setRefreshToken("r") followed by
     * setAccessToken("a") sends grant_type=access_token with both tokens in the body.
     */
    public PasswordTokenRequest setAccessToken(String paramString)
    {
        this.accessToken = paramString;
        this.grantType = "access_token";
        return this;
    }

    public PasswordTokenRequest setClientAuthentication(HttpExecuteInterceptor paramHttpExecuteInterceptor)
    {
        this.clientAuthentication = paramHttpExecuteInterceptor;
        return this;
    }

    public PasswordTokenRequest setGrantType(String paramString)
    {
        // A null grant type fails at once with NullPointerException.
        this.grantType = Preconditions.checkNotNull(paramString);
        return this;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public PasswordTokenRequest setRefreshToken(String paramString)
    {
        // Also forces grant_type to "refresh_token", overriding an earlier setGrantType or
        // setAccessToken.
        this.refreshToken = paramString;
        this.grantType = "refresh_token";
        return this;
    }

    public PasswordTokenRequest setRequestInitializer(HttpRequestInitializer paramHttpRequestInitializer)
    {
        this.requestInitializer = paramHttpRequestInitializer;
        return this;
    }

    public PasswordTokenRequest setTokenServerUrl(GenericUrl paramGenericUrl)
    {
        this.tokenServerUrl = paramGenericUrl;
        // A URL with a fragment throws IllegalArgumentException.
        Preconditions.checkArgument(paramGenericUrl.getFragment() == null);
        return this;
    }

    public PasswordTokenRequest setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
        return this;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Leaves grant_type unchanged, so it matches the "password" default set in the constructor.
     */
    public PasswordTokenRequest setUsernamePwd(String paramString1, String paramString2)
    {
        this.username = paramString1;
        this.password = paramString2;
        return this;
    }
}
