/*
 * Starts WebActivity by posting message 100 to a LaunchHandler on the main looper, so the call
 * returns before the activity starts and may be made from any thread. It also keeps an atomic
 * launching flag that is exposed through setLaunching and isLaunching.
 */
package com.baidu.xlife.hostweb.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.hostweb.WebActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class DialogState {
    private static AtomicBoolean launching = new AtomicBoolean(false);

    public static void startWebActivity(Context context, ILifeCallback callback, Bundle bundle) throws LifeException {
        if (bundle != null) {
            // A new handler per launch carries this context, bundle and callback. 100 is the only
            // what value LaunchHandler acts on.
            LaunchHandler handler = new LaunchHandler(Looper.getMainLooper(), context, bundle, callback);
            handler.sendEmptyMessage(100);
        } else {
            throw new LifeException(Error.ERROR_PARAM_NULL, "param [ %s ] is null");
        }
    }

    public static void startWebActivity(Context context, ILifeCallback callback, String path, String action, WebActivity.PageSrcEnum type) {
        Bundle bundle = new Bundle();
        // This overload always builds a fresh non-null bundle, so the null-bundle LifeException
        // cannot arise here. The catch only prints the trace.
        bundle.putSerializable("page_src", type);
        bundle.putString("path", path);
        bundle.putString("action", action);
        try {
            startWebActivity(context, callback, bundle);
        } catch (LifeException e) {
            e.printStackTrace();
        }
    }

    public static void setLaunching(boolean b) {
        launching.set(b);
    }

    public static boolean isLaunching() {
        return launching.get();
    }
}
