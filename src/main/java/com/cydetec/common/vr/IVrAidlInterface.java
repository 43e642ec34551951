/*
 * This file is auto-generated (by aidl from src/main/aidl/com/cydetec/common/vr/IVrAidlInterface.aidl).  DO NOT MODIFY.
 */
package com.cydetec.common.vr;
// A ServerInProcess's binder: its clients register their listeners and send it messages.

public interface IVrAidlInterface extends android.os.IInterface
{
  /** Default implementation for IVrAidlInterface. */
  public static class Default implements com.cydetec.common.vr.IVrAidlInterface
  {
    @Override public void registerMessageListener(com.cydetec.common.vr.IVrMessageListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unRegisterMessageListener(com.cydetec.common.vr.IVrMessageListener listener) throws android.os.RemoteException
    {
    }
    @Override public void handlerMessage(android.os.Message what) throws android.os.RemoteException
    {
    }
    @Override public android.os.Message handleMessageWithReturn(android.os.Message what) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.cydetec.common.vr.IVrAidlInterface
  {
    private static final java.lang.String DESCRIPTOR = "com.cydetec.common.vr.IVrAidlInterface";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.cydetec.common.vr.IVrAidlInterface interface,
     * generating a proxy if needed.
     */
    public static com.cydetec.common.vr.IVrAidlInterface asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.cydetec.common.vr.IVrAidlInterface))) {
        return ((com.cydetec.common.vr.IVrAidlInterface)iin);
      }
      return new com.cydetec.common.vr.IVrAidlInterface.Stub.Proxy(obj);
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
        case TRANSACTION_registerMessageListener:
        {
          data.enforceInterface(descriptor);
          com.cydetec.common.vr.IVrMessageListener _arg0;
          _arg0 = com.cydetec.common.vr.IVrMessageListener.Stub.asInterface(data.readStrongBinder());
          this.registerMessageListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unRegisterMessageListener:
        {
          data.enforceInterface(descriptor);
          com.cydetec.common.vr.IVrMessageListener _arg0;
          _arg0 = com.cydetec.common.vr.IVrMessageListener.Stub.asInterface(data.readStrongBinder());
          this.unRegisterMessageListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_handlerMessage:
        {
          data.enforceInterface(descriptor);
          android.os.Message _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.os.Message.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.handlerMessage(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_handleMessageWithReturn:
        {
          data.enforceInterface(descriptor);
          android.os.Message _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.os.Message.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          android.os.Message _result = this.handleMessageWithReturn(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.cydetec.common.vr.IVrAidlInterface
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
      @Override public void registerMessageListener(com.cydetec.common.vr.IVrMessageListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerMessageListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerMessageListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unRegisterMessageListener(com.cydetec.common.vr.IVrMessageListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unRegisterMessageListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unRegisterMessageListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void handlerMessage(android.os.Message what) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((what!=null)) {
            _data.writeInt(1);
            what.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_handlerMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().handlerMessage(what);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public android.os.Message handleMessageWithReturn(android.os.Message what) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Message _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((what!=null)) {
            _data.writeInt(1);
            what.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_handleMessageWithReturn, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().handleMessageWithReturn(what);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = android.os.Message.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static com.cydetec.common.vr.IVrAidlInterface sDefaultImpl;
    }
    static final int TRANSACTION_registerMessageListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unRegisterMessageListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_handlerMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_handleMessageWithReturn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(com.cydetec.common.vr.IVrAidlInterface impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.cydetec.common.vr.IVrAidlInterface getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void registerMessageListener(com.cydetec.common.vr.IVrMessageListener listener) throws android.os.RemoteException;
  public void unRegisterMessageListener(com.cydetec.common.vr.IVrMessageListener listener) throws android.os.RemoteException;
  public void handlerMessage(android.os.Message what) throws android.os.RemoteException;
  public android.os.Message handleMessageWithReturn(android.os.Message what) throws android.os.RemoteException;
}
