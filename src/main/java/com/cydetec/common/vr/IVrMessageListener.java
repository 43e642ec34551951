/*
 * Carries a Message across a binder, from the side holding a Proxy to the side that subclasses
 * Stub. asInterface returns the local object when the binder lives in this process, and a Proxy
 * otherwise. The Proxy parcels the call under DESCRIPTOR with transaction code
 * FIRST_CALL_TRANSACTION. Stub.onTransact then checks that token, rebuilds the Message and calls
 * the subclass's dispatchMessage.
 */
package com.cydetec.common.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface a message server calls its clients back on (the code aidl would generate
 * for: void dispatchMessage(in Message msg)).
 */
public interface IVrMessageListener extends IInterface {

    void dispatchMessage(Message msg) throws RemoteException;

    abstract class Stub extends Binder implements IVrMessageListener {
        private static final String DESCRIPTOR = "com.cydetec.common.vr.IVrMessageListener";
        static final int TRANSACTION_dispatchMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose queryLocalInterface finds this descriptor is
         * returned as is, so calls within one process are never parceled.
         */
        public static IVrMessageListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVrMessageListener ? (IVrMessageListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_dispatchMessage) {
                data.enforceInterface(DESCRIPTOR);
                // A zero int marks a null message, so the data must be a nonzero int followed by
                // the Message's own parcel form.
                dispatchMessage(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVrMessageListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void dispatchMessage(Message msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMessage must write the layout onTransact reads: 0 for null, or a
                    // nonzero int and then the Message.
                    IVrAidlInterface.Stub.writeMessage(data, msg);
                    mRemote.transact(TRANSACTION_dispatchMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
