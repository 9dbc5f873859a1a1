/*
 * A mutable holder that is filled through its setters. tokenInfo stays null until it is set, so
 * callers must check it before use.
 */
package com.selvanix.sdk.entities;

/** What ThirdPartyLogin returns: the reply's state and message, and the tokens on success. */
public class LoginResult {
    /**
     * state is kept as the raw integer, and this class gives it no meaning.
     */
    private int state;
    private String message;
    private TokenInfo tokenInfo;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
}
