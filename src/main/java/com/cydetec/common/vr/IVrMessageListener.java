/*
 * This file is auto-generated (by aidl from src/main/aidl/com/cydetec/common/vr/IVrMessageListener.aidl).  DO NOT MODIFY.
 */
package com.cydetec.common.vr;
// A client's listener: the server hands it the messages it sends to its clients.

public interface IVrMessageListener extends android.os.IInterface
{
  /** Default implementation for IVrMessageListener. */
  public static class Default implements com.cydetec.common.vr.IVrMessageListener
  {
    @Override public void dispatchMessage(android.os.Message msg) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.cydetec.common.vr.IVrMessageListener
  {
    private static final java.lang.String DESCRIPTOR = "com.cydetec.common.vr.IVrMessageListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.cydetec.common.vr.IVrMessageListener interface,
     * generating a proxy if needed.
     */
    public static com.cydetec.common.vr.IVrMessageListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.cydetec.common.vr.IVrMessageListener))) {
        return ((com.cydetec.common.vr.IVrMessageListener)iin);
      }
      return new com.cydetec.common.vr.IVrMessageListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_dispatchMessage:
        {
          data.enforceInterface(descriptor);
          android.os.Message _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.os.Message.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.dispatchMessage(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.cydetec.common.vr.IVrMessageListener
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void dispatchMessage(android.os.Message msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((msg!=null)) {
            _data.writeInt(1);
            msg.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_dispatchMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().dispatchMessage(msg);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.cydetec.common.vr.IVrMessageListener sDefaultImpl;
    }
    static final int TRANSACTION_dispatchMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.cydetec.common.vr.IVrMessageListener impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.cydetec.common.vr.IVrMessageListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void dispatchMessage(android.os.Message msg) throws android.os.RemoteException;
}
