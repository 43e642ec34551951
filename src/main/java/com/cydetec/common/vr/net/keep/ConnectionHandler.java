package com.cydetec.common.vr.net.keep;

/**
 * Receives the keep-alive connection's events.
 */
public interface ConnectionHandler {

    void onConnect(CommandResult data);

    void onMessage(CommandResult data);

    void onFailure();

    void onClosed();
}
