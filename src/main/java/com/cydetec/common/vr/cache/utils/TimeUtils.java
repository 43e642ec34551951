/*
 * Formats the current time to milliseconds; a fresh SimpleDateFormat per call means threads never
 * share a formatter.
 */
package com.cydetec.common.vr.cache.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String getCurrentTimeFull() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
