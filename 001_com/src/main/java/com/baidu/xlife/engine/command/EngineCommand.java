/*
 * Holds a command's target URI, its bundle of parameters and an optional CommandCallback.
 * Subclasses can reach the bundle and replace the callback directly.
 */
package com.baidu.xlife.engine.command;

import android.os.Bundle;

public class EngineCommand {

    protected Bundle bundle;
    private String uri;
    protected CommandCallback callback;

    public EngineCommand(String uri, Bundle bundle) {
        // The two-argument form leaves the callback null.
        this(uri, bundle, null);
    }

    public EngineCommand(String uri, Bundle bundle, CommandCallback callback) {
        this.uri = uri;
        this.bundle = bundle;
        this.callback = callback;
    }

    public String getUri() {
        return this.uri;
    }

    public CommandCallback getCallback() {
        return callback;
    }
}
