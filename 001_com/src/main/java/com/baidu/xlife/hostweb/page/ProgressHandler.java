/*
 * Applies loading UI changes for XlifeWebViewImpl on the given looper. Message 101 hides the quick
 * exit button and shows the inline indicator unless a progress dialog is already showing. Message
 * 102 dismisses both indicators and shows the exit button again. Other codes are ignored.
 */
package com.baidu.xlife.hostweb.page;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProgressHandler extends Handler {

    final XlifeWebViewImpl page;

    ProgressHandler(XlifeWebViewImpl page, Looper looper) {
      super(looper);
      this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 101:// start
        if (null != page.quickExitView) {
          page.quickExitView.hide();
        }
        if (!page.progressDialogManager.isShowing()) {
          page.loadingView.show();
        }

        break;
      case 102:// finish
        page.progressDialogManager.dismissProgressDialog();
        page.loadingView.hide();
        if (null != page.quickExitView) {
          page.quickExitView.show();// 显示加速按钮
        }
        break;
      }
    }
  }
