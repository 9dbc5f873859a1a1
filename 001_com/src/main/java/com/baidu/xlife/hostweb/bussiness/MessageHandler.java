package com.baidu.xlife.hostweb.bussiness;

import android.os.Message;
import android.webkit.WebView;

/**
 * Handle some events which are related to the WebPage;
 * 
 * 
 */
public interface MessageHandler {

  /**
   * 处理handler事件
   * 
   * @param msg msg
   */
  void dispatch(Message msg, WebView webView);
}
