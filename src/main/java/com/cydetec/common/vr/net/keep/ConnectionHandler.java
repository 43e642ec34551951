package com.cydetec.common.vr.net.keep;

/**
 * Receives the socket's events from a KeepAliveConnection, on the socket's own thread.
 */
public interface ConnectionHandler {
    /**
     * The server's CONNECT reply (command 7) arrived.
     */
    void onConnect(CommandResult result);

    /**
     * Any other reply.
     */
    void onMessage(CommandResult result);

    void onFailure();

    void onClosed();
}
