/*
 * Runs on the looper it is given and, for message 100, starts WebActivity with the stored bundle
 * as its bundle extra.
 */
package com.baidu.xlife.hostweb.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.hostweb.bussiness.WebViewBridge;

final class LaunchHandler extends Handler {
    final Context context;
    final Bundle bundle;
    final ILifeCallback callback;

    LaunchHandler(Looper loop, Context context, Bundle bundle, ILifeCallback callback) {
        super(loop);
        this.context = context;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // NEW_TASK lets a non-activity context start the activity, and SINGLE_TOP reuses a
                // WebActivity already at the top.
                Intent intent = new Intent(context, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // These puts modify the caller's bundle. A WebViewBridge wrapping the callback,
                // the current runtime config and the debug values are added at dispatch time, so
                // they reflect state when the message runs, not when it was posted.
                bundle.putParcelable("key_result_receiver", new WebViewBridge(callback));
                bundle.putBundle("runtime_config", RuntimeConfigManager.getInstance().getStore().toBundle());
                bundle.putBundle("debug", DebugManager.getDebugValueMap());
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
                break;
        }
    }
}
