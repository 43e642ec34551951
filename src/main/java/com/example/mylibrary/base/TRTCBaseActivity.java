package com.example.mylibrary.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the TRTC screens: asks for the camera and the microphone that a room needs, and calls
 * {@link #onPermissionGranted()} once the user has granted both.
 */
public abstract class TRTCBaseActivity extends AppCompatActivity {
    private static final int REQ_PERMISSION_CODE = 0x1000;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Returns true if the room's permissions are granted; otherwise asks for the missing ones
     * and returns false ({@link #onPermissionGranted()} follows the user's consent).
     */
    protected boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), REQ_PERMISSION_CODE);
        return false;
    }

    protected abstract void onPermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSION_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "\u9700\u8981\u6444\u50cf\u5934\u548c\u9ea6\u514b\u98ce\u6743\u9650", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        onPermissionGranted();
    }
}
