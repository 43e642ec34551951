package com.cydetec.common.vr.floatview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay permission below Android O: checked with Settings.canDrawOverlays, granted on the
 * system's overlay settings page, whose result comes back under this class's own request code.
 */
class WindowPermissionCheck {
    private static final int REQUEST_CODE = 10011;

    interface OnWindowPermissionListener {
        void onSuccess();

        void onFailure();
    }

    static boolean checkPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    static void gotoSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Answers only the result of gotoSetting; other request codes are not this class's.
     */
    static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 OnWindowPermissionListener listener) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (checkPermission(activity)) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
