package com.baidu.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Baidu push SDK service the app's manifest declares; there is no push service
 * on this machine, so it offers no binding.
 */
public class CommandService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
