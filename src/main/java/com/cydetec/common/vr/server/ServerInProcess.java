/*
 * Base for a bound Android service that takes messages from bound clients over the AIDL binder and
 * pushes messages back to the client listeners registered on it. Clients bind through onBind,
 * register an IVrMessageListener, and then call handlerMessage or handleMessageWithReturn. These
 * forward to the subclass's onReceiveMessage and onReceiveMessageWithReturn. onCreate also
 * registers a local broadcast receiver for the subclass's messageAction, so code in the same
 * process can reach the service's onReceive through LocalBroadcastManager. callBackClient sends
 * one Message to every registered listener, and onDestroy removes the broadcast receiver.
 */
package com.cydetec.common.vr.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.IVrAidlInterface;
import com.cydetec.common.vr.IVrMessageListener;
import com.cydetec.common.vr.base.MsgListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.Connector;
import com.cydetec.common.vr.log.VrLog;

/**
 * vr
 * Class: {@link #ServerInProcess}
 * 类似于service
 */

public abstract class ServerInProcess extends Service implements Connector.ServerConnector, MsgListener {

    public static final String TAG = ServerInProcess.class.getName();

    /**
     * Holds the listeners registered through the binder. RemoteCallbackList drops a listener whose
     * hosting process dies, so callBackClient never has to prune the list itself.
     */
    private RemoteCallbackList<IVrMessageListener> mMessageListener = new RemoteCallbackList<IVrMessageListener>();

    /**
     * One binder instance is returned for every bind, so all clients share this listener list and
     * the same subclass handlers.
     */
    private IBinder mIVrBinder = new IVrAidlInterface.Stub() {
        @Override
        public void registerMessageListener(IVrMessageListener listener) throws RemoteException {
            VrLog.log("registerMessageListener: " + listener);
            mMessageListener.register(listener);
        }

        @Override
        public void unRegisterMessageListener(IVrMessageListener listener) throws RemoteException {
            VrLog.log("unRegisterMessageListener: " + listener);
            mMessageListener.unregister(listener);
        }

        @Override
        public void handlerMessage(Message msg) throws RemoteException {
            VrLog.log("handlerMessage: " + msg.what);
            // The subclass handler runs synchronously inside the binder call; for a call that
            // arrives as a transaction, a RuntimeException it throws ends in onTransact below.
            onReceiveMessage(msg);

        }

        @Override
        public Message handleMessageWithReturn(Message msg) throws RemoteException {
            // Whatever the subclass returns becomes the caller's reply; null means there is no
            // reply message.
            return onReceiveMessageWithReturn(msg);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Swallow RuntimeException thrown while handling the transaction
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // False reports the transaction as unhandled, so the exception does not propagate
                // out of the binder.
                return false;
            }
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the process is killed, the system restarts the service and redelivers the last
        // start intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIVrBinder;
    }

    @Override
    public void onCreate() {
        // Both subclasses call super.onCreate before their own setup, so this receiver is in place
        // before they create their clients.
        registerLocalBroadCastReceiver(this);
        super.onCreate();
    }


    /**
     * 根据 messageAction 注册广播，监听实时消息的广播接受
     *
     * @param msgListener .
     */
    private void registerLocalBroadCastReceiver(MsgListener msgListener) {
        String action = messageAction();
        // With an empty or null action no receiver is registered, and onReceive is then never
        // reached through a broadcast.
        if (TextUtils.isEmpty(action)) {
            VrLog.log("not define action ");
            return;
        }
        // Removes any earlier receiver first, so a repeated call never leaves two receivers on the
        // same action.
        unRegisterSelfReceiver();
        IntentFilter intentFilter = new IntentFilter(action);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                VrLog.log("broadcast onReceive: " + this);
                if (msgListener != null) {
                    msgListener.onReceive(context, intent);
                }
            }
        };
        // Uses the application context, so senders anywhere in this process reach the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 定义actionName
     *
     * @return actionName
     */
    protected abstract String messageAction();

    /**
     * Non-null only while a receiver is registered; it is reset on unregister, so a second
     * unRegisterSelfReceiver does nothing.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onDestroy() {
        unRegisterSelfReceiver();
        super.onDestroy();
    }

    private void unRegisterSelfReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * 分发message
     *
     * @param message Message
     */
    @Override
    public synchronized void callBackClient(Message message) {
        // The method is synchronized because two broadcasts on one RemoteCallbackList cannot
        // overlap. A null message returns before beginBroadcast, so no broadcast is left open.
        if (null == message)
            return;
        // The count is a snapshot, and getBroadcastItem indexes that snapshot. A listener
        // registered during the loop is first reached on the next call.
        int listenerNum = mMessageListener.beginBroadcast();
        for (int i = 0; i < listenerNum; i++) {
            try {
                IVrMessageListener listener = mMessageListener.getBroadcastItem(i);
                if (listener != null) {
                    listener.dispatchMessage(message);
                }
            } catch (RemoteException e) {
                if (VrBase.isDebug()) {
                    e.printStackTrace();
                }
                // A listener whose call fails (e.g. its process died) is skipped; the ones after
                // it still get this message.
                continue;
            }

        }
        // This must pair with beginBroadcast, or the next broadcast fails.
        mMessageListener.finishBroadcast();
    }
}
