package com.xiaomi.account.openauth;

/**
 * Stand-in for the Xiaomi OAuth SDK's failure of a sign-in or an open-API call (not served by any
 * registry).
 */
public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
