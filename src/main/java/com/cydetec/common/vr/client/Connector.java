/*
 * Declares the contracts of a message link: a client connects to a ServerInProcess subclass and
 * sends Messages, a listener hears the link's state, and the server side receives Messages and can
 * call the client back.
 */
package com.cydetec.common.vr.client;

import android.os.Message;

import com.cydetec.common.vr.server.ServerInProcess;

/**
 * The two ends of a message channel between a client and a ServerInProcess.
 */
public interface Connector {

    interface ClientConnector {
        /**
         * connect and keepConnect return a ClientConnector, so the calls can be chained.
         */
        ClientConnector connect(Class<? extends ServerInProcess> serverClass, ConnectListener connectListener);

        void unConnect(boolean unbind);

        ClientConnector keepConnect(boolean keep);

        void reConnect();

        void sendMessage(Message msg);

        Message sendMessageWithReturn(Message msg);
    }

    interface ConnectListener {
        void onConnected(boolean isRemoteOrAlive);

        void onDisconnected(boolean isRemote);

        void onConnectDied();
    }

    interface ServerConnector {
        void callBackClient(Message message);

        void onReceiveMessage(Message message);

        Message onReceiveMessageWithReturn(Message message);
    }
}
