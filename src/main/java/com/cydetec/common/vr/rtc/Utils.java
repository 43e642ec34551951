/*
 * Serializes any object to JSON with a new default Gson per call.
 */
package com.cydetec.common.vr.rtc;

import com.google.gson.Gson;

public class Utils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
