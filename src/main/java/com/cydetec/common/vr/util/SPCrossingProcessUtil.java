package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.google.gson.Gson;

/**
 * Values shared by the host and VR processes: SharedPreferences reread on each access. A String[]
 * is kept as a JSON array.
 */
public class SPCrossingProcessUtil {
    private static final String NAME = "vr_crossing_process";
    private static Context sContext;

    /**
     * Takes whichever application context VrBase or VrBaseInProcess holds.
     */
    public static void checkContext() {
        Context context = VrBase.getApplicationContext();
        sContext = context != null ? context : VrBaseInProcess.getApplicationContext();
    }

    public static void put(String key, Object value) {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value instanceof String[] ? new Gson().toJson(value) : value.toString()).apply();
        }
    }

    /**
     * The stored value, of the default's type (a String, or a String[]); the default if none.
     */
    public static Object get(String key, Object def) {
        SharedPreferences preferences = preferences();
        String value = preferences == null ? null : preferences.getString(key, null);
        if (value == null) {
            return def;
        }
        return def instanceof String[] ? new Gson().fromJson(value, String[].class) : value;
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences preferences() {
        return sContext == null ? null : sContext.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }
}
