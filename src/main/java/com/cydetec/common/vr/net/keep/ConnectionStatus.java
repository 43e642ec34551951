package com.cydetec.common.vr.net.keep;

/**
 * State of the keep-alive socket, as WebSocketManager moves it: Connecting on connect, Open on the
 * upgrade, Connected once the server's CONNECT reply arrives, then Closing/Closed or Failure.
 */
public enum ConnectionStatus {
    Init,
    Connecting,
    Open,
    Connected,
    Closing,
    Closed,
    Failure
}
