/*
 * Runs one upload pass on its own thread: after a two-second wait it rechecks the manager's flag,
 * refreshes the log configuration, and uploads error logs only if that refresh succeeded.
 * LifeException keeps its own error code while other exceptions become 100005, and a present
 * callback always gets onFinish last, even after the early return.
 */
package com.baidu.xlife.logplugin.manager;

import android.content.Context;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.utils.JSONUtil;

import org.json.JSONObject;

class UploadTask implements Runnable {
    final UploadManager manager;
    final Context context;
    final ILifeCallback callback;

    UploadTask(UploadManager manager,Context context, ILifeCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            manager.logger.d("******startUploadLogAsyn : delay 2000ms******");
            Thread.sleep(2000);
            // A reset during the wait clears the flag, so the pass ends here without sending any
            // request.
            if (!manager.isAlreadyUpload.get()) {
                return ;
            }
            boolean configUpdated = manager.updateConfig(context);
            if (configUpdated) {
                manager.uploadErrorLogs(context);
            }

        } catch (LifeException e) {
            manager.logger.w(e.getMessage(),e);
            if (callback != null) {
                callback.onError(JSONUtil.buildErrorJSONObject("startUploadLogAsyn", e.getErrorCode(),e.getMessage()));
            }

        } catch (Exception e) {
            manager.logger.w(e.getMessage(),e);
            if (callback != null) {
                callback.onError(JSONUtil.buildErrorJSONObject("startUploadLogAsyn", 100005, e.getMessage()));
            }
        } finally {
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                callback.onFinish(jsonObject);
            }
            manager.logger.d("******endUploadLogAsyn******");
        }
    }
}
