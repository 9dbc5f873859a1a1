/*
 * Binder interface with a single call, send(int, Bundle), made across processes. Stub is the
 * receiving side: onTransact reads the parcel and calls the abstract send that a subclass
 * implements. asInterface returns the object itself when the binder lives in this process, and
 * otherwise wraps it in Proxy2, which writes the arguments into a parcel and transacts. Both sides
 * must agree on DESCRIPTOR, TRANSACTION_send and the order in which arguments are written.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebViewBridge extends IInterface
{
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements IWebViewBridge
  {
    private static final String DESCRIPTOR = "com.baidu.xlife.hostweb.bussiness.IWebViewBridge";

    /**
     * Transaction code for send; the proxy and the stub must use the same value.
     */
    static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION);

    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IWebViewBridge interface, generating a
     * proxy if needed.
     */
    public static IWebViewBridge asInterface(IBinder obj)
    {
      if (obj == null)
      {
        return null;
      }
      // queryLocalInterface finds an object only when it was attached in this process, which lets
      // local calls skip the parcel round trip.
      IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null)) && ((iin instanceof IWebViewBridge)))
      {
        return ((IWebViewBridge)iin);
      }
      return new Proxy2(obj);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_send:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0 = data.readInt();
          Bundle _arg1 = null;
          // A leading int says whether a Bundle follows: 0 means null, and any other value means a
          // bundle was written. This must mirror the writes in Proxy2.send.
          if (data.readInt() != 0)
          {
            _arg1 = Bundle.CREATOR.createFromParcel(data);
          }
          this.send(_arg0, _arg1);
          // Writes the no-exception marker that reply.readException checks on the caller's side.
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy2 implements IWebViewBridge
    {
      private IBinder remote;

      Proxy2(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return remote;
      }

      @Override
      public void send(int what, Bundle bundle) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(what);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else
          {
            data.writeInt(0);
          }
          // Flags 0 makes the call block until the reply arrives. readException then rethrows any
          // exception reported by the remote side.
          remote.transact(Stub.TRANSACTION_send, data, reply, 0);
          reply.readException();
        } finally
        {
          // Both parcels come from a pool, so they are recycled even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }

  }

  void send(int what, Bundle bundle) throws RemoteException;

}
