/*
 * Checks and requests the permission to draw overlay windows, branching by API level. Below API 23
 * it counts as granted. From 23 it relies on Settings.canDrawOverlays, and from 26 it first
 * consults the declared permission and its app-op. checkPermission reports through
 * PermissionCallback, and showPermissionsDialog leads to gotoOverlaySetting, which opens the
 * system overlay settings for this package.
 */
package com.cydetec.common.vr.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cydetec.common.vr.view.ConfirmDialog;

@TargetApi(Build.VERSION_CODES.M)
public class FloatViewUtil {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return hasAlertWindowPermissionO(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasAlertWindowPermissionM(context);
        } else {
            return hasAlertWindowPermission();
        }
    }

    public static void checkPermission(Context context, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasPermissionO = hasAlertWindowPermissionO(context);
            if (hasPermissionO) {
                if (callback != null) {
                    callback.onPermissionGained();
                }
            } else {
                if (callback != null) {
                    // Denial reports needGotoSetting as false on API 26 and later and as true on
                    // 23 to 25; below 23 the callback always gets onPermissionGained.
                    callback.onPermissionDenied(false);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermissionM = hasAlertWindowPermissionM(context);
            if (hasPermissionM) {
                if (callback != null) {
                    callback.onPermissionGained();
                }
            } else {
                if (callback != null) {
                    callback.onPermissionDenied(true);
                }
            }
        } else {
            if (callback != null) {
                callback.onPermissionGained();
            }
        }
    }

    @SuppressLint("InlinedApi")
    public static void gotoOverlaySetting(Activity context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // Request code 1010 identifies this settings screen's result in the activity's
        // onActivityResult.
        context.startActivityForResult(intent, 1010);
    }

    private static boolean hasAlertWindowPermissionO(Context context) {
        // Grants if either the permission check with its app-op or canDrawOverlays says yes.
        if (hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    private static boolean hasAlertWindowPermissionM(Context context) {
        return Settings.canDrawOverlays(context);
    }

    private static boolean hasAlertWindowPermission() {
        return true;
    }

    private static boolean hasPermission(Context context, String permission) {
        // 判断是否声明权限
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission)
                == PackageManager.PERMISSION_DENIED) {
            return false;
        }

        // 判断这个权限是否开启
        String op = AppOpsManager.permissionToOp(permission);
        // A permission with no app-op is decided by the runtime check above alone.
        if (TextUtils.isEmpty(op)) {
            return true;
        }
        AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (opsManager == null) {
            // A missing AppOpsManager is treated as allowed.
            return true;
        }
        int result = opsManager.checkOpNoThrow(op, Process.myUid(), context.getApplicationContext().getPackageName());
        // MODE_FOREGROUND counts as allowed as well; every other mode, such as ignored, errored or
        // default, counts as denied.
        return result == AppOpsManager.MODE_ALLOWED || result == AppOpsManager.MODE_FOREGROUND;
    }

    public static void showPermissionsDialog(final Activity context) {
        // The dialog cannot be cancelled, so it closes only through its buttons: the positive one,
        // labelled cancel, only dismisses, and the negative one, labelled confirm, dismisses and
        // opens the overlay settings.
        new ConfirmDialog.Builder(context)
                .setMessage("若需使用Debug悬浮窗功能，请前往系统设置开启权限")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoOverlaySetting(context);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * needGotoSetting is meaningful only in onPermissionDenied and depends on the API level that
     * checkPermission ran on.
     */
    public interface PermissionCallback {

        void onPermissionGained();

        void onPermissionDenied(boolean needGotoSetting);
    }
}
