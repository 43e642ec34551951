package com.cydetec.common.vr.browser.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class DataParseUtil {

    /**
     * The object of the JSON; null for null, blank or bad JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json) || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
