/*
 * Parcelable that carries result callbacks from one process to another. An instance built with an
 * ILifeCallback is local and runs callbacks directly. When written to a parcel it exposes a
 * BinderStub whose send calls dispatchLocal. The copy read back from a parcel is remote and
 * forwards send through IWebViewBridge to that stub, so the callbacks end up running on the side
 * that created the bridge.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.hostweb.util.DialogState;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class WebViewBridge implements Parcelable {

  IWebViewBridge remoteBridge;

  private ILifeCallback callback;
  final boolean local ;

  WebViewBridge(Parcel reciever) {
    local=false;
    // Reads the binder written by writeToParcel. If the parcel is read in the same process,
    // asInterface returns the BinderStub itself.
    IBinder binder = reciever.readStrongBinder();
    remoteBridge = IWebViewBridge.Stub.asInterface( binder);

  }

  public WebViewBridge(ILifeCallback iLifeCallback) {
    local=true;
    callback = iLifeCallback;

  }

  private ILogger logger = LoggerFactory.getLogger("hostweb", "WebViewBridge");

  public static final Parcelable.Creator<WebViewBridge> CREATOR = new WebViewBridgeCreator();


  class BinderStub extends IWebViewBridge.Stub {

    @Override
    public void send(int what, Bundle bundle) {
      WebViewBridge.this.dispatchLocal(what, bundle);
    }
  }

  /**
   * Maps a code to an ILifeCallback method and converts the bundle to JSON. Code 0 only updates
   * DialogState, and unknown codes are ignored. Only a local instance holds a callback.
   */
  protected void dispatchLocal(int what, Bundle bundle) {

    switch (what) {
    case 0:
      DialogState.setLaunching(bundle.getBoolean("key_engine_start_activity"));
      break;
    case Constant.CODE_ON_PRE_EXECUTE:
      callback.onPreExecute(JSONUtil.bundleToJson(bundle));
      break;
    case Constant.CODE_ON_ERROR:
      callback.onError(JSONUtil.bundleToJson(bundle));
      break;
    case Constant.CODE_ON_UPDATE:
      callback.onUpdate(JSONUtil.bundleToJson(bundle));
      break;
    case Constant.CODE_ON_FINISH:
      callback.onFinish(JSONUtil.bundleToJson(bundle));
      break;

    }
  }


  @Override
  public int describeContents() {
    return 0;
  }

  public void send(int what, Bundle data){
    if(local){
      dispatchLocal(what, data);
    }else{
      if (remoteBridge != null) {
        try {
          remoteBridge.send(what, data);
        } catch (Exception e) {
          logger.e("", e);
        }
      }
    }
   
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Synchronized so that concurrent writes create at most one BinderStub; later writes reuse it.
    synchronized (this) {
      if (remoteBridge == null) {
        remoteBridge = new BinderStub();
      }
      dest.writeStrongBinder(remoteBridge.asBinder());
    }
  }
}
