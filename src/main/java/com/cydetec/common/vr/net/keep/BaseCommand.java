package com.cydetec.common.vr.net.keep;

import com.google.gson.Gson;

/**
 * A command sent on the keep-alive connection; toString is its JSON on the wire, with the fields
 * of the subclass (its data) too.
 */
public class BaseCommand {
    protected Integer command;
    protected String event;
    protected String client_time;
    protected String source;
    protected String connection_id;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
