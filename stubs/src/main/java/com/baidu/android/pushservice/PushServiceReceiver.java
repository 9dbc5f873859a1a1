package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Baidu push SDK component the app's manifest declares; there is no push service
 * on this machine, so it has nothing to receive.
 */
public class PushServiceReceiver extends BroadcastReceiver {
    /**
     * Ignores every broadcast, unlike the SDK's receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
