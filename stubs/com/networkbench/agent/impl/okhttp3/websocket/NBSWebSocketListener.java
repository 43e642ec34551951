/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation agent, which no registry serves: the
 * agent rewrites calls into these; here each one is the plain OkHttp WebSocketListener it extends.
 */
package com.networkbench.agent.impl.okhttp3.websocket;

import okhttp3.WebSocketListener;

public class NBSWebSocketListener extends WebSocketListener {
}
