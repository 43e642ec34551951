/*
 * Runs work behind runtime permission checks and carries the request plumbing for hosts that still
 * use request codes. doWithPermission checks each permission the callback names and asks only for
 * those not yet granted, through requestPermissions. It then sorts the answer into granted or
 * denied before calling the callback. LegacyActivityPermissionHelper gives each request a fresh
 * code and keeps its callback in a map until the host forwards the matching result, or answers at
 * once when there is no Activity to ask.
 */
package com.calreza.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calreza.common.InterfaceFactory;
import com.calreza.common.base.ContextBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ContextBridge that also runs work behind a permission check: what is not granted yet is asked
 * for, and the callback hears whether all of it was granted.
 */
public abstract class PermissionHelper implements ContextBridge {

    /**
     * When every permission is already granted, onGranted runs at once on the calling thread and
     * nothing is requested; an empty permissions array takes this path too.
     */
    public void doWithPermission(RequestPermissionsCallback callback) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : callback.permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Only the missing permissions are asked for, so the answer map covers just those; the
        // ones found granted above are not checked again.
        requestPermissions(notGranted.toArray(new String[0]), result -> {
            List<String> denied = new ArrayList<>();
            for (String permission : notGranted) {
                // A permission absent from the answer counts as denied, the same as an explicit
                // false; an empty answer map makes every asked permission denied.
                if (!Boolean.TRUE.equals(result.get(permission))) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                callback.onGranted();
            } else {
                callback.onDenied(getContext(), denied);
            }
        });
    }

    public abstract static class RequestPermissionsCallback {
        private final String deniedTip;
        private final String[] permissions;

        /**
         * @param tipAndPermissions first: the tip shown on a denial; second: the permissions needed
         */
        public RequestPermissionsCallback(Pair<String, String[]> tipAndPermissions) {
            this.deniedTip = tipAndPermissions.first;
            this.permissions = tipAndPermissions.second;
        }

        public abstract void onGranted();

        /**
         * By default a denial shows deniedTip as a short toast; an override can react to the
         * specific permissions in notGrantedPermissions instead.
         */
        public void onDenied(Context context, List<String> notGrantedPermissions) {
            Toast.makeText(context, deniedTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks through the host Activity with request codes. The host's onActivityResult and
     * onRequestPermissionsResult must be forwarded here to complete the callbacks.
     */
    public abstract static class LegacyActivityPermissionHelper extends PermissionHelper {
        private static final int FIRST_REQUEST_CODE = 0x4c00;
        /**
         * Both callback maps draw from this one counter, so within a helper a code names exactly
         * one pending request of either kind.
         */
        private int nextRequestCode = FIRST_REQUEST_CODE;
        private final Map<Integer, ActivityResultCallback<ActivityResult>> activityCallbacks = new HashMap<>();
        private final Map<Integer, ActivityResultCallback<Map<String, Boolean>>> permissionCallbacks = new HashMap<>();

        /**
         * Runs doAction with the host Activity, or runnableIfNotActivity when there is none.
         */
        protected abstract void doWithActivity(InterfaceFactory.Operation<Activity> doAction, Runnable runnableIfNotActivity);

        @Override
        public void starActivityForResult(Intent intent, ActivityResultCallback<ActivityResult> activityResultCallback) {
            int requestCode = nextRequestCode++;
            activityCallbacks.put(requestCode, activityResultCallback);
            // Without an Activity the callback still fires, as a cancelled result with null data.
            doWithActivity(activity -> activity.startActivityForResult(intent, requestCode),
                    () -> onActivityResult(requestCode, Activity.RESULT_CANCELED, null));
        }

        @Override
        public void requestPermissions(String[] permissions, ActivityResultCallback<Map<String, Boolean>> activityResultCallback) {
            int requestCode = nextRequestCode++;
            permissionCallbacks.put(requestCode, activityResultCallback);
            // Without an Activity nothing is asked; the callback gets the current grant state of
            // each permission, so ungranted ones come back denied.
            doWithActivity(activity -> ActivityCompat.requestPermissions(activity, permissions, requestCode), () -> {
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    grantResults[i] = ContextCompat.checkSelfPermission(getContext(), permissions[i]);
                }
                onRequestPermissionsResult(requestCode, permissions, grantResults);
            });
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // remove makes each callback fire at most once; a code not issued here, or one
            // delivered a second time, finds nothing and is ignored.
            ActivityResultCallback<ActivityResult> callback = activityCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(new ActivityResult(resultCode, data));
            }
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ActivityResultCallback<Map<String, Boolean>> callback = permissionCallbacks.remove(requestCode);
            if (callback != null) {
                Map<String, Boolean> result = new HashMap<>();
                // permissions and grantResults are paired by index, so grantResults needs at least
                // as many entries as permissions.
                for (int i = 0; i < permissions.length; i++) {
                    result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                callback.onActivityResult(result);
            }
        }
    }
}
