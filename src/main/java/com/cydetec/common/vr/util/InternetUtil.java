/*
 * Classifies the active network as text: absent or disconnected, Wi-Fi, or a mobile generation
 * read from the connection's subtype. The no-argument form only picks a context and hands it to
 * the context form, which does the work.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

/**
 * The network type as text: "NONE", "WIFI", "2G", "3G", "4G", "5G" or "MOBILE".
 */
public class InternetUtil {

    /**
     * For the app context that VrBase (or VrBaseInProcess) holds.
     */
    public static String getNetworkState() {
        Context context = VrBase.getApplicationContext();
        // VrBaseInProcess is asked only when VrBase has no context; a null from both still yields
        // "NONE".
        return getNetworkState(context != null ? context : VrBaseInProcess.getApplicationContext());
    }

    public static String getNetworkState(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Wi-Fi is tested before the subtype, whose codes describe mobile radio technologies.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any connected network whose subtype is not listed lands here; for example HSUPA or
            // NETWORK_TYPE_UNKNOWN (0) both read as "MOBILE".
            default:
                return "MOBILE";
        }
    }
}
