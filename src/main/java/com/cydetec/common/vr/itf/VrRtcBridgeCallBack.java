package com.cydetec.common.vr.itf;

/**
 * The bridge callback of the page's RTC (live) actions.
 */
public interface VrRtcBridgeCallBack extends BaseVrBridgeCallback {

    /**
     * Asks for runtime permissions, and shows the dialog when they are always denied.
     */
    interface RequestPermissionsCallback {
        void doReqPermissions(String[] permissions, int requestCode);

        void showPermissionsDialog(String title, String content, String funcName, PermissionDialogCallBack callBack);
    }

    /**
     * The dialog's answer: -1 cancelled, 0 went to the settings.
     */
    interface PermissionDialogCallBack {
        void call(int result);
    }
}
