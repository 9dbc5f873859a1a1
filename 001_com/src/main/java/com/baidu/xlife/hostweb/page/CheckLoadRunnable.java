/*
 * Timeout check posted 60 seconds after a page starts loading. If progress is still below 50, it
 * stops loading, hides both loading indicators and shows the error view. Any exception along the
 * way is logged instead of thrown.
 */
package com.baidu.xlife.hostweb.page;

class CheckLoadRunnable implements Runnable{

    final XlifeWebViewImpl page;

    CheckLoadRunnable(XlifeWebViewImpl page) {
      this.page = page;
    }

    @Override
    public void run(){
      if (page.progress.get() < 50) {
        page.logger.e("load <" + page.currentUrl + "> time out!!!");
        try {
          page.mWebView.stopLoading();
          page.progressDialogManager.dismissProgressDialog();
          page.loadingView.hide();
          page.showErrorView();
        } catch (Exception e) {
          page.logger.e("mCheckLoadRunnable" + e.getMessage(), e);
        }
      }
    }
  }
