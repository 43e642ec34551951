/*
 * Keeps one page view (VrView) and its URL apart from their layout so the page can be shown in a
 * system overlay and later put back. A host calls takeView first, then checkPermission, and on the
 * gained callback calls show. show builds a FloatWindow around a VrSmallWindow, which reads the
 * taken view from this singleton, so show needs takeView to have run. Permission results arrive
 * either straight from the request or through onActivityResult, which the host activity must
 * forward. State changes go back to the page as calls to a script function named through
 * setCallback, and a main-thread handler can poll the overlay permission every two seconds.
 */
package com.cydetec.common.vr.floatview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.util.LjPermissionUtil;
import com.cydetec.common.vr.view.ConfirmDialog;
import com.calroto.vr.R;

import java.util.List;

public class FloatViewManager {

    /**
     * Receives the outcome of checkPermission. Only the latest callback passed in is kept, and
     * clearCallback or release drops it so later results go nowhere.
     */
    public interface PermissionCallback {
        void onPermissionGained();

        void onPermissionDenied();
    }

    /**
     * Created when the class loads, so every caller shares the same taken view, window and
     * callbacks.
     */
    private static final FloatViewManager INSTANCE = new FloatViewManager();

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    private FloatWindow mFloatWindow;

    /**
     * Package-private so the polling handler can read it. Null means no page is held, and then
     * recoverFromSmallWindow and the poll do nothing.
     */
    VrView mTakenView;
    private String mCurrentUrl;

    /**
     * Calling takeView with false clears the small-mode flag and detaches the view from the
     * overlay's container, keeping the same URL. The overlay is then removed and the page is told
     * RECOVER_FROM_SMALL (2). The view stays held, ready for a new parent.
     */
    void recoverFromSmallWindow() {
        if (mTakenView == null) {
            return;
        }
        FloatViewManager.getInstance().takeView(mTakenView,
                FloatViewManager.getInstance().getCurrentUrl(), false);
        FloatViewManager.getInstance().dismiss();
        callback(RECOVER_FROM_SMALL, mTakenView);
    }

    private PermissionCallback mPermissionCallback;

    /**
     * On O and later, a permission already granted reports a grant at once; otherwise a request is
     * made. Below O, WindowPermissionCheck decides, and a refusal opens the settings dialog for
     * older versions.
     */
    public void checkPermission(final Activity activity, PermissionCallback callback) {
        // Stored before branching because the outcome may come later, from a dialog button or
        // onActivityResult, after this method has returned.
        this.mPermissionCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasAlertWindowPermission(activity)) {
                gainPermission(activity);
            } else {
                LjPermissionUtil.with(activity)
                        .requestPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                            @Override
                            public void onPermissionResult(List<String> granted, List<String> denied) {
                                // Only a denied result opens the explanation dialog; a grant goes on at once.
                                if (denied != null && denied.size() > 0) {
                                    showPermissionsDialog(activity);
                                } else {
                                    gainPermission(activity);
                                }
                            }
                        }).begin();
            }
        } else {
            if (WindowPermissionCheck.checkPermission(activity)) {
                gainPermission(activity);
            } else {
                showPermissionsDialogBelowO(activity);
            }
        }
    }

    /**
     * The positive button reports denial and the negative one opens system settings through
     * WindowPermissionCheck. Not cancelable, so the user must pick one of the two buttons.
     */
    private void showPermissionsDialogBelowO(final Activity context) {
        int messageResId = R.string.cl_permission_overlay;
        new ConfirmDialog.Builder(context)
                .setMessage(context.getString(messageResId))
                .setPositiveButton(context.getString(R.string.cl_permission_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                forbiddenPermission();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        WindowPermissionCheck.gotoSetting(context);
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Same shape as the dialog below O but with the small-window message. Settings open with
     * FLOAT_WINDOW_PERMISSION_REQUEST_CODE so onActivityResult can recognise the return.
     */
    private void showPermissionsDialog(final Activity context) {
        int messageResId = R.string.cl_permission_small;
        new ConfirmDialog.Builder(context)
                .setMessage(context.getString(messageResId))
                .setPositiveButton(context.getString(R.string.cl_permission_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                forbiddenPermission();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        LjPermissionUtil.openSettingPage(context, FLOAT_WINDOW_PERMISSION_REQUEST_CODE);
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Nothing happens when no callback is set or it was cleared.
     */
    private void gainPermission(Activity activity) {
        if (mPermissionCallback != null) {
            mPermissionCallback.onPermissionGained();
        }
    }

    private void forbiddenPermission() {
        if (mPermissionCallback != null) {
            mPermissionCallback.onPermissionDenied();
        }
    }

    /**
     * Sizes the overlay from the small-window dimensions, then sends SMALL_SUCCESS (1) to the page
     * and notifies the view. getTakenView must not be null here, since VrSmallWindow and the last
     * line both use it. No permission check is made here; callers go through checkPermission
     * first.
     */
    public void show(Activity activity) {
        int width = (int) activity.getResources().getDimension(R.dimen.vr_small_window_width);
        int height = (int) activity.getResources().getDimension(R.dimen.vr_small_window_height);
        mFloatWindow = FloatWindow
                .from(activity)
                .contentView(new VrSmallWindow(activity), width, height)
                .show();
        callback(SMALL_SUCCESS, getTakenView());
        getTakenView().onShowInSmallWindow();
    }


    /**
     * Passed to the settings page in showPermissionsDialog; onActivityResult matches on it.
     */
    private static final int FLOAT_WINDOW_PERMISSION_REQUEST_CODE = 10010;

    /**
     * For this class's own request code the result is judged by reading the permission again, and
     * resultCode is ignored. Other codes go to WindowPermissionCheck, which answers through the
     * listener. Both failure paths show a toast before reporting denial.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == FLOAT_WINDOW_PERMISSION_REQUEST_CODE) {
            if (!hasAlertWindowPermission(activity)) {
                tipPermissionFailed(activity);
                forbiddenPermission();
            } else {
                gainPermission(activity);
            }
        } else {
            WindowPermissionCheck.onActivityResult(activity, requestCode, resultCode, data, new WindowPermissionCheck.OnWindowPermissionListener() {
                @Override
                public void onSuccess() {
                    gainPermission(activity);
                }

                @Override
                public void onFailure() {
                    tipPermissionFailed(activity);
                    forbiddenPermission();
                }
            });
        }

    }

    /**
     * True if the runtime check reports SYSTEM_ALERT_WINDOW as granted. Otherwise, on M and later
     * it falls back to Settings.canDrawOverlays, and before M it returns false.
     */
    final boolean hasAlertWindowPermission(Context context) {
        boolean drawOverlays = LjPermissionUtil.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (drawOverlays) {
            return true;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        }

    }

    private void tipPermissionFailed(Context context) {
        Toast.makeText(context, "没有授予权限，小窗功能无法使用", Toast.LENGTH_SHORT).show();
    }

    public VrView getTakenView() {
        return mTakenView;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void clearCallback() {
        this.mPermissionCallback = null;
    }

    /**
     * Sent to the page as strings by callback; for example, SMALL_SUCCESS becomes "1".
     */
    public static final int SMALL_FAIL = 0;
    public static final int SMALL_SUCCESS = 1;
    public static final int RECOVER_FROM_SMALL = 2;
    private String mCallbackFuncName;

    /**
     * Calls the page function named through setCallback with the type as its only argument. It is
     * skipped when no name has been set or the view is null.
     */
    public void callback(int type, VrView w) {
        if (!TextUtils.isEmpty(mCallbackFuncName) && w != null) {
            w.call(mCallbackFuncName, String.valueOf(type));
        }
    }


    /**
     * A view can have only one parent, so it is removed from any ViewGroup parent before another
     * container adds it. A parent that is not a ViewGroup is left as is.
     */
    public void takeView(VrView webView, String url, boolean inSmallMode) {
        webView.setInSmallMode(inSmallMode);
        ViewParent oldParent = webView.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(webView);
        }
        mTakenView = webView;
        mCurrentUrl = url;
    }

    /**
     * Only clears references and does not remove an overlay, so call dismiss first while one is
     * shown.
     */
    public void release() {
        mFloatWindow = null;
        mTakenView = null;
        mPermissionCallback = null;
    }

    /**
     * A second call does nothing, because the field is cleared after the window is removed.
     */
    public void dismiss() {
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
        }
        mFloatWindow = null;
    }

    public void setCallback(String callbackFunc) {
        this.mCallbackFuncName = callbackFunc;
    }

    /**
     * Reads the view's own small-mode flag, which takeView sets.
     */
    public boolean isShowSmallWindow() {
        return mTakenView != null && mTakenView.isInSmallMode();
    }

    private static final int REFRESH_CHECK = 1001;

    // Periodically re-checks the overlay permission; restores the page if it was revoked.
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The chain ends once the permission is gone, since that branch does not queue again.
            // It also ends silently when no view is held.
            if (msg.what == REFRESH_CHECK) {
                if (mTakenView != null) {
                    if (hasAlertWindowPermission(mTakenView.getContext())) {
                        mHandler.sendEmptyMessageDelayed(REFRESH_CHECK, 2000);
                    } else {
                        recoverFromSmallWindow();
                        Toast.makeText(mTakenView.getContext(), "由于关闭权限，小窗功能异常，直接恢复原页面", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Each call starts its own chain, so two calls leave two chains running until
     * stopCheckInBackground removes all pending messages.
     */
    public void startCheckInBackground() {
        mHandler.sendEmptyMessageDelayed(REFRESH_CHECK, 2000);
    }

    public void stopCheckInBackground() {
        mHandler.removeMessages(REFRESH_CHECK);
    }
}
