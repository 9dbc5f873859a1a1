/*
 * Routes two message codes to XlifeViewProxy. 3001 passes the Bundle in msg.obj to deliverResult,
 * and 3002 unboxes an Integer progress value and hands it to the WebViewInjector when one exists.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ViewHandler extends Handler {

  final XlifeViewProxy proxy;

  public ViewHandler(XlifeViewProxy xlifeViewProxy) {
    this.proxy = xlifeViewProxy;
  }

  @Override
  public void dispatchMessage(Message msg) {
    switch (msg.what) {
      case 3001:
        Bundle exitValue = (Bundle) msg.obj;
        proxy.deliverResult(exitValue);

        break;
      case 3002:
        int progress=(int)msg.obj;
        if(null!=proxy.webViewInjector){
          proxy.webViewInjector.setProgress(progress);
        }
        break;
    }
  }
}
