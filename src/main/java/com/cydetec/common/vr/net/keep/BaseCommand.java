package com.cydetec.common.vr.net.keep;

import com.google.gson.Gson;

/**
 * Envelope of every frame sent over the keep-alive socket. Subclasses fill the fields and add their
 * own data; toString is the frame's JSON, with the subclass's fields first and nulls left out.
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
