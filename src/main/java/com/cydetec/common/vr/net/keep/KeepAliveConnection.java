package com.cydetec.common.vr.net.keep;

/**
 * A long-lived connection to the keep-alive server that carries the commands' JSON frames.
 */
public interface KeepAliveConnection {
    void connect(String url, ConnectionHandler connectionHandler);

    void reConnect();

    void cancel();

    void close();

    void send(String command);

    ConnectionStatus getStatus();
}
