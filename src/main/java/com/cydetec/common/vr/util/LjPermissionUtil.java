package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Runtime permissions: with(activity) starts a request (see RequestOptions), answered through a
 * PermissionCallBack.
 */
public class LjPermissionUtil {

    public interface PermissionCallBack {
        /**
         * denied is null when nothing had to be asked.
         */
        void onPermissionResult(List<String> granted, List<String> denied);
    }

    public static RequestOptions with(Activity activity) {
        return RequestOptions.with(activity);
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Denied, and the system will not ask again.
     */
    public static boolean isAlwaysDeniedPermission(Activity activity, String permission) {
        return !hasPermission(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens this app's settings page, for a result under requestCode.
     */
    public static void openSettingPage(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
