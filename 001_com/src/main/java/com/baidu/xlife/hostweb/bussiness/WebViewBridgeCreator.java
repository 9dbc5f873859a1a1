/*
 * Parcelable creator for WebViewBridge. Every object it builds is a remote-side bridge that reads
 * its binder from the parcel.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.os.Parcel;
import android.os.Parcelable;

final class WebViewBridgeCreator implements Parcelable.Creator<WebViewBridge> {

  @Override
  public WebViewBridge[] newArray(int size) {
    return new WebViewBridge[size];
  }

  @Override
  public WebViewBridge createFromParcel(Parcel source) {
    return new WebViewBridge(source);
  }
}
