/*
 * A command addressed by URI that carries the caller's ILifeCallback, always wrapped in a
 * LifeCallbackGuard, and acts as its own CommandCallback. execute may first start a loading
 * dialog, then hands the bundle and the guarded callback to the target handler. onError turns a
 * LifeException into an engine error JSON for the same callback.
 */
package com.baidu.xlife.engine.command;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.hostweb.util.DialogHelper;
import com.baidu.xlife.hostweb.util.DialogState;
import com.baidu.xlife.utils.LifeCallbackGuard;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UriCommand extends EngineCommand implements CommandCallback {
    private static final ILogger LOG = LoggerFactory.getLogger("xlife.engine",
        "UriCommand");

    private ILifeCallback lifeCallback;

    public UriCommand(String uri, Bundle bundle, ILifeCallback callback) {
        super(uri, bundle);
        // An already guarded callback is reused as is, so a guard is never wrapped twice.
        if (callback instanceof LifeCallbackGuard) {
            this.lifeCallback = callback;
        } else {
            this.lifeCallback = new LifeCallbackGuard(callback);
        }
        // Points the inherited callback at this object, so getCallback returns the command itself.
        this.callback = this;
    }

    public static UriCommand create(String uri, Bundle param, ILifeCallback callback) {
        String fullUri = toUri(uri);
        return new UriCommand(fullUri, param, callback);
    }

    public static String toUri(String uri) {
        if (!uri.contains("content://")) {
            uri = String.format("content://com.baidu.xlife/%s", uri);
        }
        return uri;
    }

    @Override
    public Object execute(com.baidu.xlife.engine.command.executor.CommandHandler target) {
        // The dialog is started before the handler runs, so it is already showing while the
        // handler works.
        if (DialogHelper.shouldShowLoadDialog(bundle)) {
            DialogState.setLaunching(true);
            DialogHelper.startWithBundle(bundle, lifeCallback);
        }
        return target.execute(bundle, lifeCallback);
    }

    @Override
    public void onError(LifeException e) {
        if (null != lifeCallback) {
            JSONObject object = new JSONObject();
            try {
                object.put("action", "engine");
                object.put("errno", e.getErrorCode());
                object.put("errmsg", e.getMessage());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            lifeCallback.onError(object);
        }
    }
}
