/*
 * Acts as the log plugin's entry object: init keeps the application context and engine proxy and
 * starts an upload with no callback, execute routes a Bundle by its "action" value, and close
 * resets the UploadManager singleton and drops the context. Only "startUploadLogAsyn" is handled;
 * a null bundle yields error 100001 and any other action 100004. Every path of execute returns
 * null, so results reach the caller only through ILifeCallback.
 */
package com.baidu.xlife.logplugin;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.logplugin.manager.UploadManager;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class Main {
    private static ILogger sLog = LoggerFactory.getLogger("logplugin", "Main");
    private Context mContext;
    private EngineProxy mProxy;

    public void close() {
        UploadManager.getInstance().reset();
        mContext = null;
    }

    public Object execute(Bundle bundle, ILifeCallback iLifeCallback) {

        if (bundle == null) {
            if (iLifeCallback != null) {
                iLifeCallback.onError(JSONUtil.buildErrorJSONObject("log",
                        100001, String.format("param [ %s ] is null", "bundle")));
            }
            return null;
        }
        String action = bundle.getString("action");

        if ("startUploadLogAsyn".equals(action)) {
            // Uses the fields set by init; once init's own upload has claimed the manager's flag,
            // this call gets only onFinish until close resets the manager.
            UploadManager.getInstance().startUpload(mContext, mProxy, iLifeCallback);
        } else {
            sLog.w("unknown action :  " + action);
            if (iLifeCallback != null) {
                iLifeCallback.onError(JSONUtil.buildErrorJSONObject("log", 100004, "action not standard"));
            }
        }
        return null;
    }

    public void init(Context container, EngineProxy engineProxy) {
        mContext = container.getApplicationContext();
        mProxy = engineProxy;
        UploadManager.getInstance().startUpload(mContext, mProxy, null);
    }
}
