package com.cydetec.common.vr.util;

import android.os.Bundle;
import android.os.Message;

/**
 * Builds and reads the Messages of the page's message channel. The payload sits in the data
 * Bundle under "value" (and the view under "logicId"), never in obj, so a Message can cross
 * processes.
 */
public class MessageUtils {
    private static final String VALUE = "value";
    private static final String LOGIC_ID = "logicId";

    public static Message fillMsg(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(new Bundle());
        return msg;
    }

    public static Message fillMsg(int what, String value) {
        Message msg = fillMsg(what);
        msg.getData().putString(VALUE, value);
        return msg;
    }

    public static Message fillMsg(int what, boolean value) {
        Message msg = fillMsg(what);
        msg.getData().putBoolean(VALUE, value);
        return msg;
    }

    public static Message fillMsgWithLogicId(String logicId, int what) {
        Message msg = fillMsg(what);
        msg.getData().putString(LOGIC_ID, logicId);
        return msg;
    }

    public static Message fillMsgWithLogicId(String logicId, int what, boolean value) {
        Message msg = fillMsg(what, value);
        msg.getData().putString(LOGIC_ID, logicId);
        return msg;
    }

    /**
     * The value as a String; null for a null Message or none set.
     */
    public static String getMsgVal(Message msg) {
        if (msg == null) {
            return null;
        }
        Object value = msg.getData().get(VALUE);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * True only for a Message whose value is true or "true".
     */
    public static boolean getMsgValBoolean(Object msg) {
        return msg instanceof Message && Boolean.parseBoolean(getMsgVal((Message) msg));
    }
}
