/*
 * Static helpers that act on an Activity: window flags for keeping the screen on and for
 * fullscreen, orientation, launching another app or a file chooser, the clipboard, toasts, and
 * saving a base64 image to the gallery. Most methods return quietly on a null activity, but
 * copyStrToBoard, toggledFullscreen and isWeixinAvailable do not check. savePicture reports
 * through ResultCallBack, either at once when storage permission is already held or after a
 * permission request completes.
 */
package com.cydetec.common.vr.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

public class BridgeUtil {


    /**
     * Request code used by openImageChooserActivity; the activity must match it in
     * onActivityResult to pick up the chosen content.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 18110;

    /**
     * 设置屏幕常亮
     * @param isLightChecked
     * @param activity
     */
    public static void setKeepLight(Boolean isLightChecked, Activity activity) {
        if (activity == null) {
            return;
        }
        // isLightChecked is a Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if (isLightChecked) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * 拉起微信
     */
    public static void openWeiXin(Activity activity) {
        if (activity == null) {
            return;
        }
        // The launch intent only supplies the launcher component of the package; null means the
        // package is not installed or has no launcher, and nothing is started.
        Intent cnWxIntent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (cnWxIntent == null) {
            return;
        }
        // A fresh MAIN/LAUNCHER intent with NEW_TASK starts that component in its own task, as a
        // home-screen tap would.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cnWxIntent.getComponent());
        activity.startActivity(intent);
    }

    /**
     * 设置VR播放的横竖屏
     */
    public static void setOrientation(String orientation, Activity activity) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 上不设置横竖屏
            return;
        }
        if (activity == null || TextUtils.isEmpty(orientation)) {
            return;
        }

        try {
            // The match is case-sensitive: only exactly "Landscape" gives landscape, and every
            // other non-empty value gives portrait.
            if (TextUtils.equals("Landscape", orientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.finish();
    }


    /**
     * 打开文件选择器
     *
     * @param activity
     */
    public static void openImageChooserActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 检查微信是否存在(注意避免ANR)
     */
    public static boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Fetches and scans the whole installed-package list, which is slow on the main thread;
        // returns true on the first exact package-name match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拷贝到剪切板
     */
    public static void copyStrToBoard(Activity activity, String content) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a fixed clip description; only content is what gets pasted.
        ClipData mClipData = ClipData.newPlainText("Label", content);
        cmb.setPrimaryClip(mClipData);
    }


    @SuppressLint("NewApi")
    public static void toggledFullscreen(boolean fullscreen, Activity activity) {
        // Entering fullscreen forces landscape, sets FULLSCREEN and KEEP_SCREEN_ON, and dims the
        // system bars with LOW_PROFILE. Leaving forces portrait and clears both flags, which also
        // undoes an earlier setKeepLight(true).
        if (fullscreen) {
            //横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

        } else {
            //竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.getWindow().setAttributes(attrs);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        }
    }

    public static void savePicture(String base64Str, Activity activity, ResultCallBack resultCallBack) {
        if (activity == null) {
            if (resultCallBack != null) {
                resultCallBack.onResult(false);
            }
            return;
        }
        boolean hasPermission = LjPermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission already held, the save runs synchronously and the callback fires before
        // this method returns.
        if (hasPermission) {
            boolean isSuccess = saveToGallery(base64Str, activity);
            if (resultCallBack != null) {
                resultCallBack.onResult(isSuccess);
            }
        } else {
            // Otherwise the request runs asynchronously, and the outcome is decided by rechecking
            // the permission afterwards rather than by the granted or denied lists.
            RequestOptions.with(activity)
                    .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                        @Override
                        public void onPermissionResult(List<String> grantedPermissions, List<String> permissionsDenied) {
                            boolean hasPermission = LjPermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (hasPermission) {
                                boolean isSuccess = saveToGallery(base64Str, activity);
                                if (resultCallBack != null) {
                                    resultCallBack.onResult(isSuccess);
                                }
                            } else {
                                // Denial shows a toast and reports false.
                                showShortToast("请开启读写手机存储权限", activity);
                                if (resultCallBack != null) {
                                    resultCallBack.onResult(false);
                                }
                            }
                        }
                    })
                    .begin();
        }
    }

    private static boolean saveToGallery(String base64Str, Activity activity) {
        // Decodes the base64 string into a bitmap and hands it to ImageUtils; the boolean returned
        // is what savePicture reports.
        return ImageUtils.saveToSystemGallery(activity, ImageUtils.base64ToBitmap(base64Str));
    }

    public static void showShortToast(String meg, Activity activity) {
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, meg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives true only when the gallery save succeeded, and false for a null activity, a denied
     * permission or a failed save.
     */
    public interface ResultCallBack {
        void onResult(boolean isSuccess);
    }
}
