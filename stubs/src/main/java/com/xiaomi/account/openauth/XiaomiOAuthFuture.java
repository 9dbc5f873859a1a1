package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/**
 * Stand-in for the Xiaomi OAuth SDK's pending result (not served by any registry). The stand-in's
 * futures hold the refusal that {@link #getResult()} throws.
 */
public class XiaomiOAuthFuture<V> {
    private final XMAuthericationException refusal;

    XiaomiOAuthFuture(XMAuthericationException refusal) {
        this.refusal = refusal;
    }

    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        throw refusal;
    }
}
