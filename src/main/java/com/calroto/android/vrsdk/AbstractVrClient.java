package com.calroto.android.vrsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The client end of the in-process pipe between the SDK's face (RsVrSdk) and the VR library
 * (VrServer): send hands a call to the bound server, and the server's calls arrive in onTransact.
 */
abstract class AbstractVrClient {

    private AbstractVrServer mServer;

    /**
     * Binds this client to the server, replacing any earlier one, and hands the server this client.
     */
    void bind(AbstractVrServer server) {
        mServer = server;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("client", this);
        server.bind(parameters);
    }

    /**
     * The server's answer, or null when no server is bound.
     */
    Object send(String method, Object data) {
        AbstractVrServer server = mServer;
        return server == null ? null : server.onTransact(method, data);
    }

    protected abstract Object onTransact(String method, Object data);
}
