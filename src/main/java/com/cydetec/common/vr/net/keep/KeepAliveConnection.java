package com.cydetec.common.vr.net.keep;

/**
 * A keep-alive connection to the server: commands go out with send, events come to the handler.
 */
public interface KeepAliveConnection {

    void connect(String url, ConnectionHandler connectionHandler);

    void reConnect();

    void cancel();

    void close();

    void send(String command);

    ConnectionStatus getStatus();
}
