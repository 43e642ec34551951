/*
 * Defines a binder interface that passes android.os.Message objects and registers listeners. A
 * Stub unpacks incoming transactions into calls on the implementation, and a Proxy packs calls
 * into transactions to a remote binder. Both sides must agree on the descriptor, the transaction
 * codes and the Message encoding, so a change on one side has to be made on the other as well.
 * asInterface decides for each binder whether calls go straight to a same-process object or
 * through the Proxy.
 */
package com.cydetec.common.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of a message server (the code aidl would generate for its four methods):
 * clients register a listener, and send Messages with or without an answer.
 */
public interface IVrAidlInterface extends IInterface {

    void registerMessageListener(IVrMessageListener listener) throws RemoteException;

    void unRegisterMessageListener(IVrMessageListener listener) throws RemoteException;

    void handlerMessage(Message msg) throws RemoteException;

    Message handleMessageWithReturn(Message msg) throws RemoteException;

    abstract class Stub extends Binder implements IVrAidlInterface {
        private static final String DESCRIPTOR = "com.cydetec.common.vr.IVrAidlInterface";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order; Stub and Proxy switch on the
         * same constants, so the numbering must stay the same on both sides.
         */
        static final int TRANSACTION_registerMessageListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unRegisterMessageListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_handlerMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_handleMessageWithReturn = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registering itself under DESCRIPTOR lets queryLocalInterface in the same process
            // return this object, which is how asInterface skips parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVrAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it is wrapped in a Proxy
            // that sends each call with transact.
            return local instanceof IVrAidlInterface ? (IVrAidlInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static void writeMessage(Parcel parcel, Message msg) {
            if (msg == null) {
                // A leading int flags presence: 0 for null with nothing after it, or 1 followed by
                // the Message's own parcel form; readMessage reads the flag first.
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                msg.writeToParcel(parcel, 0);
            }
        }

        private static Message readMessage(Parcel parcel) {
            return parcel.readInt() != 0 ? Message.CREATOR.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks which interface this binder implements, and the
                // answer is the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerMessageListener:
                    // enforceInterface checks that the caller first wrote the same descriptor
                    // token, as Proxy.call does, and throws if it did not.
                    data.enforceInterface(DESCRIPTOR);
                    registerMessageListener(IVrMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterMessageListener:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterMessageListener(IVrMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handlerMessage:
                    data.enforceInterface(DESCRIPTOR);
                    handlerMessage(readMessage(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleMessageWithReturn:
                    data.enforceInterface(DESCRIPTOR);
                    Message result = handleMessageWithReturn(readMessage(data));
                    // writeNoException comes before the result because the Proxy reads the
                    // exception header first and only then the Message.
                    reply.writeNoException();
                    writeMessage(reply, result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVrAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerMessageListener(IVrMessageListener listener) throws RemoteException {
                call(TRANSACTION_registerMessageListener, listener, null);
            }

            @Override
            public void unRegisterMessageListener(IVrMessageListener listener) throws RemoteException {
                call(TRANSACTION_unRegisterMessageListener, listener, null);
            }

            @Override
            public void handlerMessage(Message msg) throws RemoteException {
                call(TRANSACTION_handlerMessage, null, msg);
            }

            @Override
            public Message handleMessageWithReturn(Message msg) throws RemoteException {
                return call(TRANSACTION_handleMessageWithReturn, null, msg);
            }

            private Message call(int code, IVrMessageListener listener, Message msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The registration codes carry the listener as a strong binder, or null for a
                    // null listener; the other two codes carry a Message in the flagged form.
                    if (code == TRANSACTION_registerMessageListener || code == TRANSACTION_unRegisterMessageListener) {
                        data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    } else {
                        writeMessage(data, msg);
                    }
                    // Flag 0 makes the call synchronous: transact blocks until the remote
                    // onTransact has written its reply.
                    mRemote.transact(code, data, reply, 0);
                    // readException rethrows an exception the remote side recorded in the reply;
                    // otherwise a Message is read after the header, but only for
                    // handleMessageWithReturn.
                    reply.readException();
                    return code == TRANSACTION_handleMessageWithReturn ? readMessage(reply) : null;
                } finally {
                    // Both parcels come from the shared pool through obtain, and they are recycled
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
