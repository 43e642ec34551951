package com.example.mylibrary.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the TRTC screens: asks for the camera and the microphone that a room needs, and calls
 * {@link #onPermissionGranted()} once the user has granted both, whichever request of the screen
 * the user answered (a request made while another one is on screen is dropped by Android).
 */
public abstract class TRTCBaseActivity extends AppCompatActivity {
    private static final int REQ_PERMISSION_CODE = 0x1000;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private boolean waitingForPermission;

    /**
     * Returns true if the room's permissions are granted; otherwise asks for them and returns
     * false ({@link #onPermissionGranted()} follows the user's consent).
     */
    protected boolean checkPermission() {
        if (hasPermissions()) {
            return true;
        }
        waitingForPermission = true;
        requestPermissions(PERMISSIONS, REQ_PERMISSION_CODE);
        return false;
    }

    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    protected abstract void onPermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!waitingForPermission) {
            return;
        }
        if (!hasPermissions()) {
            if (grantResults.length > 0) {
                Toast.makeText(this, "\u9700\u8981\u6444\u50cf\u5934\u548c\u9ea6\u514b\u98ce\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        waitingForPermission = false;
        onPermissionGranted();
    }
}
