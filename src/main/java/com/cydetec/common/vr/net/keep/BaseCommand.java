package com.cydetec.common.vr.net.keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Envelope of every frame sent over the keep-alive socket. Subclasses fill the fields and add their
 * own data; toString is the frame's JSON, with the subclass's fields first and nulls left out. A
 * JSONObject data (a tracking event's) is written as the object it holds.
 */
public class BaseCommand {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JsonSerializer<JSONObject>() {
                @Override
                public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
                    return JsonParser.parseString(src.toString());
                }
            })
            .create();

    protected Integer command;
    protected String event;
    protected String client_time;
    protected String source;
    protected String connection_id;

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
