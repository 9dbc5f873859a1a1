/*
 * Wraps the caller's callback for the web view opened by openWebView: updates and errors get an
 * action field added and are forwarded, while pre-execute and finish events are not passed on.
 */
package com.baidu.xlife.grouponplugin.net;

import com.baidu.xlife.ILifeCallback;

import org.json.JSONException;
import org.json.JSONObject;

class CallbackWrapper implements ILifeCallback {
    final AbstractGrouponNetTask owner;
    final String action;
    final ILifeCallback callback;

    CallbackWrapper(AbstractGrouponNetTask owner, String action, ILifeCallback callback) {
        this.owner = owner;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onPreExecute(JSONObject info) {
    }

    @Override
    public void onUpdate(JSONObject progress) {
        // A null progress is still forwarded, just without the action field; a failed put is
        // logged and the object is forwarded as it is.
        if (progress != null) {
            try {
                progress.put("action", action);
            } catch (JSONException e) {
                AbstractGrouponNetTask.logger.e(e.getMessage());
            }
        }
        callback.onUpdate(progress);
    }

    @Override
    public void onError(JSONObject info) {
        if (info != null) {
            try {
                info.put("action", action);
            } catch (JSONException e) {
                AbstractGrouponNetTask.logger.e(e.getMessage());
            }
        }
        callback.onError(info);
    }

    @Override
    public void onFinish(JSONObject resultData) {
    }
}
