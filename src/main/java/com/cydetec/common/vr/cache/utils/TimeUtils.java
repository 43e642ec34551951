package com.cydetec.common.vr.cache.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The current local time to the millisecond, e.g. "2021-08-02 11:45:26.123".
     */
    public static String getCurrentTimeFull() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
