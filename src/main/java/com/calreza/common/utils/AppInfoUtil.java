/*
 * Reads the app's display label through the package manager's application info and the app
 * resources, and returns an empty string if any step throws.
 */
package com.calreza.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoUtil {

    public static String getAppName(Context context) {
        String appName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int stringId = pi.applicationInfo.labelRes;
            appName = context.getResources().getString(stringId);
        } catch (Throwable t) {
            t.printStackTrace();
            appName = "";
        }
        return appName;
    }
}
