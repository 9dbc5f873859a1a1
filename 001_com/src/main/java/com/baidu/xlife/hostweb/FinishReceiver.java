/*
 * Finishes the WebActivity it was built with whenever a matching broadcast arrives, ignoring the
 * intent's contents.
 */
package com.baidu.xlife.hostweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {

    private final WebActivity webActivity;

    FinishReceiver(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.webActivity.finish();
    }
}
