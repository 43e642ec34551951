/*
 * Supplies app and device facts, giving an empty string or 0 when no context is passed instead of
 * failing.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.calreza.common.utils.AppInfoUtil;

/**
 * Device and app facts for the page's static data. Each takes the app context, which is null
 * before init.
 */
class DeviceUtil {

    static String getAppName(Context context) {
        return context == null ? "" : AppInfoUtil.getAppName(context);
    }

    static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        // Any lookup failure, such as the package not being found, gives an empty string, and so
        // does a package with no versionName.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 1 for a cellular connection, 0 otherwise.
     */
    static int getNetWorkType(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only an active connection of type TYPE_MOBILE gives 1; Wi-Fi, other types, no active
        // network or a missing ConnectivityManager all give 0.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
    }

    /**
     * Model and release come from Build constants, so the context is ignored and these work even
     * with a null one.
     */
    static String getSysModel(Context context) {
        return Build.MODEL;
    }

    static String getSysVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
