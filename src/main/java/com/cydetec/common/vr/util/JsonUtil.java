/*
 * Serializes any object to JSON with a fresh default Gson per call.
 */
package com.cydetec.common.vr.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static String jsonFromObject(Object object) {
        return new Gson().toJson(object);
    }
}
