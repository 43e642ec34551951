/*
 * Runs one permission request through a fragment: the options are stored, and the request goes out
 * at once if the fragment is attached, or from onCreate once it is. The result is split into
 * granted and denied lists for the callback.
 */
package com.cydetec.common.vr.util;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A headless fragment that asks for the permissions of a RequestOptions and answers its callback
 * with the granted and denied ones.
 */
public class LjPermissionFragment extends Fragment {
    public static final String TAG = "LjPermissionFragment";
    private static final int REQUEST_CODE = 0x4c4a;

    /**
     * The pending request; while null, any result is ignored.
     */
    private RequestOptions mOptions;

    void doRequestPermission(RequestOptions options) {
        mOptions = options;
        if (isAdded()) {
            requestPermissions(options.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOptions != null) {
            requestPermissions(mOptions.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mOptions == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        RequestOptions options = mOptions;
        // Cleared before the callback, so a repeated result is dropped and the callback can start
        // a new request without it being wiped.
        mOptions = null;
        options.reqCallBack.onPermissionResult(granted, denied);
    }
}
