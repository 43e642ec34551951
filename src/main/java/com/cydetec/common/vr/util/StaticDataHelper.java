package com.cydetec.common.vr.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Reads StaticData and UserInfo back from their JSON; null for null, empty or bad JSON.
 */
public class StaticDataHelper {

    public static StaticData getStaticData(String json) {
        return parse(json, StaticData.class);
    }

    public static UserInfo getUserInfo(String json) {
        return parse(json, UserInfo.class);
    }

    private static <T> T parse(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
