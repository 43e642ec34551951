package com.calroto.android.vrsdk;

import java.util.Map;

/**
 * The server end of the in-process pipe (see AbstractVrClient): the client's calls arrive in
 * onTransact, and send hands a call back to the client.
 */
abstract class AbstractVrServer {

    private AbstractVrClient mClient;

    /**
     * Takes the client from the parameters under "client".
     */
    public void bind(Map<String, Object> parameters) {
        Object client = parameters == null ? null : parameters.get("client");
        mClient = client instanceof AbstractVrClient ? (AbstractVrClient) client : null;
    }

    /**
     * The client's answer, or null when no client is bound.
     */
    protected Object send(String method, Object data) {
        AbstractVrClient client = mClient;
        return client == null ? null : client.onTransact(method, data);
    }

    protected abstract Object onTransact(String method, Object data);
}
