package com.cydetec.common.vr.net.keep;

/**
 * The keep-alive connection's state.
 */
public enum ConnectionStatus {
    Init, Connecting, Open, Connected, Closing, Closed, Failure
}
