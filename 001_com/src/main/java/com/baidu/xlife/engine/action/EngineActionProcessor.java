/*
 * Routes commands sent to the engine URI to a per-action handler, looked up by the bundle's
 * "action" string. register adds this object to the EngineManager and fills the action table with
 * three handlers. execute checks the bundle, looks up the handler and calls it, reporting failures
 * through the callback. execute always returns null, and errors are dropped silently when the
 * callback is null.
 */
package com.baidu.xlife.engine.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.utils.JSONUtil;

import java.util.HashMap;

/**
 * Dispatches engine commands to the processor registered for their "action".
 */
public class EngineActionProcessor implements CommandHandler {
    /**
     * Created and filled only in register, so register must run before execute.
     */
    private HashMap<String, ActionProcessor> processors;

    private void reportActionError(ILifeCallback callback, String action) {
        if (null != callback) {
            callback.onError(JSONUtil.buildErrorJSONObject(action, Error.ERROR_ACTION,
                "action not standard"));
        }
    }

    /**
     * Error messages name the missing parameter, e.g. "param [ action ] is null".
     */
    private void reportParamError(ILifeCallback callback, String action, String param) {
        if (null != callback) {
            callback.onError(JSONUtil.buildErrorJSONObject(action, Error.ERROR_PARAM_NULL,
                String.format("param [ %s ] is null", param)));
        }
    }

    @Override
    public Object execute(Bundle bundle, ILifeCallback callback) {
        if (null == bundle) {
            reportParamError(callback, "", "bundle");
            return null;
        }
        String action = bundle.getString("action");
        // A missing or empty action is reported with an empty action name, since there is none to
        // echo back.
        if (TextUtils.isEmpty(action)) {
            reportParamError(callback, "", "action");
            return null;
        }

        // Action names are matched exactly, so "GetCityByLatLng" with a capital G would not find a
        // handler and would be reported as a non-standard action.
        ActionProcessor processor = processors.get(action);
        if (null == processor) {
            reportActionError(callback, action);
        } else {
            processor.process(bundle, callback);
        }
        return null;
    }

    public void register() {
        EngineManager.getInstance().registerProcessor("content://com.baidu.xlife/engine", this);
        processors = new HashMap<String, ActionProcessor>();
        processors.put("operateXlifeHomePage", new ShowXlifeHomeProcessor());
        processors.put("getCityByLatLng", new GetCityByLatLngProcessor());
        processors.put("setParameters", new SetParametersProcessor());
    }

}
