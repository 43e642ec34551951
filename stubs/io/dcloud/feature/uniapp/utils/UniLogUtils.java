/*
 * Stand-in for the uni-app host SDK (io.dcloud, not served by any registry): its log helper.
 */
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
