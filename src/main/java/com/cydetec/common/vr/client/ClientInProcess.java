/*
 * Abstract client that binds to a ServerInProcess service and exchanges Messages with it over
 * IVrAidlInterface. connect records the listener and server class and binds. onServiceConnected
 * registers a VrMessageListener and links a DeathRecipient, and both forward to a ThreadHandler.
 * That handler hands server messages to onReceiveMessageFromServer on its own thread, or runs
 * binderDied when the death code arrives. After keepConnect(true), a death or a disconnect
 * triggers reConnect, which rebinds through a fresh ServiceConnection. unConnect releases
 * everything and nulls the context reference.
 */
package com.cydetec.common.vr.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.cydetec.common.vr.IVrAidlInterface;
import com.cydetec.common.vr.IVrMessageListener;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.ServerInProcess;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.lang.ref.WeakReference;

/**
 * 本地进程内，客户端的客户端
 */

public abstract class ClientInProcess implements Connector.ClientConnector {

    public static final String TAG = "ClientInProcess";

    // 远程进程被杀死的处理值
    private static final int DEAD_TARGET = 100000000;

    // binder
    private IVrAidlInterface mConnection;
    // 服务连接
    private ServiceConnection mServiceConnection;
    // message线程 handler
    private ThreadHandler mHandler;
    // message 监听器
    private VrMessageListener mVrMessageListener;
    // 死亡监听器
    private DeathRecipient mDeathRecipient;
    // 服务类
    private Class<? extends ServerInProcess> mServerClass;
    /**
     * bindServer and unbindServer dereference this, so neither may run after unConnect has set it
     * to null.
     */
    private WeakReference<Context> mWeakReference;
    // 连接监听器的弱引用
    private WeakReference<Connector.ConnectListener> mConnectListener;

    /**
     * Gates reConnect; unConnect resets it to false.
     */
    private boolean mKeep;

    private ClientInProcess() {
    }

    /**
     * Runs on the ThreadHandler's thread for every server message whose what is not DEAD_TARGET.
     */
    public abstract void onReceiveMessageFromServer(Message msg);

    public ClientInProcess(Context context) {
        mWeakReference = new WeakReference<>(context);
    }

    @Override
    public Connector.ClientConnector connect(Class<? extends ServerInProcess> serverClass,
                                             Connector.ConnectListener connectListener) {
        // Only the first listener is kept; later connect calls cannot replace it until unConnect
        // clears it.
        if (mConnectListener == null) {
            //弱引用要设置一个成员这样可以避免被过早回收
            mConnectListener = new WeakReference<>(connectListener);
        }
        mServerClass = serverClass;
        // Passing false makes this connection's callbacks report reConnect as false.
        bindServer(false);
        return this;
    }

    @Override
    public void unConnect(boolean unbind) {
        // 断开服务连接
        unbindServer(unbind);
        // 释放handler
        if (mHandler != null) {
            // Clearing the handler's client reference makes it drop any message still queued.
            mHandler.destory();
            mHandler = null;
        }
        // 解除与context的绑定
        mWeakReference.clear();
        mWeakReference = null;
        // 解除与listener的绑定
        if (mConnectListener != null) {
            mConnectListener.clear();
            mConnectListener = null;
        }
        if (mConnection != null) {
            // unbindServer has usually nulled the listener already; this branch only sees it when
            // the binder was not alive then.
            if (mVrMessageListener != null) {
                try {
                    // 释放注册的监听器
                    mConnection.unRegisterMessageListener(mVrMessageListener);
                    // 解除监听器的绑定
                    mVrMessageListener.clear();
                    mVrMessageListener = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // 解除死亡监听器的绑定
            if (mDeathRecipient != null) {
                // Unlinking before the reference is dropped stops a later death notice from
                // reaching binderDied.
                mConnection.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mDeathRecipient.clear();
                mDeathRecipient = null;
            }
            mConnection = null;
        }
        mKeep = false;
        mServerClass = null;
    }

    @Override
    public Connector.ClientConnector keepConnect(boolean keep) {
        this.mKeep = keep;
        return this;
    }

    @Override
    public void reConnect() {
        // Only after keepConnect(true). The old binding is released and a fresh ServiceConnection
        // is built, and its callbacks report reConnect as true.
        if (mKeep) {
            unbindServer(true);
            bindServer(mKeep);
        }
    }

    @Override
    public void sendMessage(Message msg) {
        // The message is dropped silently when there is no connection or the remote process is
        // gone.
        if (mConnection == null || !mConnection.asBinder().isBinderAlive()) {
            return;
        }
        try {
            mConnection.handlerMessage(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Message sendMessageWithReturn(Message msg) {
        // Null is returned when not connected, when the binder is dead and on a RemoteException,
        // so callers cannot tell these cases apart.
        if (mConnection == null || !mConnection.asBinder().isBinderAlive()) {
            return null;
        }
        try {
            return mConnection.handleMessageWithReturn(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindService(Context context, Class<?> clazz) {
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        // With BIND_AUTO_CREATE the service is started if needed; the binder arrives later through
        // mServiceConnection.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 检测死亡监听器 没有就创建
     */
    private void checkDeathRecipient() {
        if (mDeathRecipient == null) {
            // The recipient is reused across reconnects and keeps the handler that existed when it
            // was first made.
            mDeathRecipient = new DeathRecipient(mHandler);
        }
    }

    /**
     * 当远程进程被杀死的时候，会收到回调
     * in the thread of ThreadHandler
     */
    private void binderDied() {
        // Runs on the handler thread; a connection already torn down is ignored.
        if (mConnection == null) {
            return;
        }
        // binder取消注册死亡监听
        mConnection.asBinder().unlinkToDeath(mDeathRecipient, 0);
        mConnection = null;
        if (mConnectListener != null &&
                mConnectListener.get() != null) {
            // 通知连接监听器
            mConnectListener.get().onConnectDied();
        }
        //重新连接
        reConnect();
    }

    protected void bindServer(final boolean reConnect) {
        // The reConnect flag is captured here, so a connection built by connect keeps reporting
        // false. Only unbindServer nulls this field, which forces reConnect to build one reporting
        // true.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mConnection = IVrAidlInterface.Stub.asInterface(service);
                    try {
                        // A listener left from an earlier connection is unregistered so the fresh
                        // one wraps the current handler.
                        if (mVrMessageListener != null) {
                            mConnection.unRegisterMessageListener(mVrMessageListener);
                            mVrMessageListener.clear();
                            mVrMessageListener = null;
                        }
                        checkMessageListener();
                        mConnection.registerMessageListener(mVrMessageListener);
                        checkDeathRecipient();
                        // binder注册死亡监听
                        service.linkToDeath(mDeathRecipient, 0);
                        //回调
                        if (mConnectListener != null
                                && mConnectListener.get() != null) {
                            mConnectListener.get().onConnected(reConnect);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mConnection = null;
                    if (mConnectListener != null
                            && mConnectListener.get() != null) {
                        mConnectListener.get().onDisconnected(reConnect);
                    }
                    // Has an effect only after keepConnect(true).
                    reConnect();
                }
            };
        }
        Context context = mWeakReference.get();
        // The ServiceConnection is already built, but nothing is bound while the context is gone.
        if (context == null) {
            VrLog.log("context returns null!");
            return;
        }
        if (mHandler == null) {
            // Created on the calling thread, so that thread's Looper runs every callback; it must
            // exist before onServiceConnected builds the listeners that wrap it.
            mHandler = new ThreadHandler(this);
        }
        if (mServerClass == null) {
            return;
        }
        if (mServiceConnection == null) {
            return;
        }
        bindService(context, mServerClass);
    }

    protected void unbindServer(boolean unbind) {
        // Unregistering is skipped when the remote process is dead, because the call could not
        // reach it.
        if (mConnection != null && mConnection.asBinder().isBinderAlive()) {
            try {
                if (mVrMessageListener != null) {
                    mConnection.unRegisterMessageListener(mVrMessageListener);
                    mVrMessageListener = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Context context = mWeakReference.get();
        if (context == null) {
            VrLog.log("context returns null!");
            return;
        }
        if (mServiceConnection != null && unbind) {
            context.unbindService(mServiceConnection);
        }
        // Even without unbinding, the connection object is dropped, so the next bindServer creates
        // a new one; a lost context returns early and keeps it.
        mServiceConnection = null;
    }

    //创建监听器
    private void checkMessageListener() {
        if (mVrMessageListener == null) {
            mVrMessageListener = new VrMessageListener(mHandler);
        }
    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that created it; it holds
     * the client weakly, so queued messages do not keep the client alive.
     */
    @NBSInstrumented
    private static class ThreadHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler;
        //客户端的弱引用
        private WeakReference<ClientInProcess> mClientWeakReference;

        ThreadHandler(ClientInProcess client) {
            super();
            nbsHandler = new NBSRunnableInspect();
            mClientWeakReference = new WeakReference<>(client);
        }

        /**
         * Afterwards handleMessage ignores every message, including DEAD_TARGET.
         */
        private void destory() {
            if (mClientWeakReference != null) {
                mClientWeakReference.clear();
                mClientWeakReference = null;
            }
        }

        @Override
        //处理远程进程发来的消息
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (mClientWeakReference != null
                    && mClientWeakReference.get() != null) {
                // DEAD_TARGET is posted only by DeathRecipient, which moves death handling onto
                // this thread.
                if (msg.what == DEAD_TARGET) {
                    //远程进程被杀死的处理
                    mClientWeakReference.get().binderDied();
                } else {
                    // 回调
                    mClientWeakReference.get().onReceiveMessageFromServer(msg);
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * 消息监听的实现
     */
    private static class VrMessageListener extends IVrMessageListener.Stub {

        /**
         * A weak reference, so the remote side's hold on this stub does not keep the handler
         * alive.
         */
        private WeakReference<ThreadHandler> handlerWeakReference;

        public VrMessageListener(ThreadHandler handler) {
            handlerWeakReference = new WeakReference<>(handler);
        }

        public void clear() {
            if (handlerWeakReference != null) {
                handlerWeakReference.clear();
            }
        }

        @Override
        // 收到远程进程发来的消息，就发送给ThreadHandler
        public void dispatchMessage(Message msg) throws RemoteException {
            if (handlerWeakReference == null || handlerWeakReference.get() == null) {
                return;
            }
            // Called on a binder thread; posting the received Message moves the work onto the
            // handler's thread.
            handlerWeakReference.get().sendMessage(msg);
        }
    }

    /**
     * binder死亡监听器的实现
     */
    private static class DeathRecipient implements IBinder.DeathRecipient {

        private WeakReference<ThreadHandler> handlerWeakReference;

        public DeathRecipient(ThreadHandler handler) {
            handlerWeakReference = new WeakReference<>(handler);
        }

        public void clear() {
            if (handlerWeakReference != null) {
                handlerWeakReference.clear();
            }
        }

        @Override
        //binder回调这个，在binder线程中，通知ThreadHandler，远程进程被杀死
        public void binderDied() {
            if (handlerWeakReference == null || handlerWeakReference.get() == null) {
                return;
            }
            // Posting an empty message makes binderDied run on the handler thread, in order with
            // server messages, instead of on the binder thread.
            handlerWeakReference.get().sendEmptyMessage(DEAD_TARGET);
        }
    }

}
