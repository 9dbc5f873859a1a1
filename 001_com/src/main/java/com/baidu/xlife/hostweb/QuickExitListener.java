/*
 * Quick-exit callback for WebActivity. It passes the exit parameters to the page controller's
 * finish first, then closes the activity.
 */
package com.baidu.xlife.hostweb;

import android.os.Bundle;

import com.baidu.xlife.hostweb.component.XlifeHtmlQuickExitView;

class QuickExitListener implements XlifeHtmlQuickExitView.ExitListener {

    private final WebActivity webActivity;

    QuickExitListener(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onExit(Bundle params) {
        this.webActivity.pageController.finish(params);
        this.webActivity.finish();
    }
}
