/*
 * Adds one overlay view through the WindowManager on the first start and removes it in onDestroy,
 * so repeated starts reuse the same view. The static isStarted flag tells code elsewhere whether
 * the service is up. The tap reaches the recorder through the MediaProjectionHelper singleton, and
 * the event goes out on the default EventBus.
 */
package com.example.mylibrary.redpoint;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.mylibrary.R;
import com.example.mylibrary.recordscreen.MediaProjectionHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a red point over every app while the screen is recorded. A tap pauses the recording and
 * posts Event(1000), on which the call screen asks whether to end it.
 */
public class FloatingService extends Service {
    /**
     * Static, so only onDestroy resets it. Every start sets it, even when the view already exists.
     */
    public static boolean isStarted = false;

    private WindowManager windowManager;
    private View redPoint;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (redPoint == null) {
            showRedPoint();
            // A missing isFirstStart extra counts as true, so only an explicit false or a null
            // intent hides the hint.
            if (intent != null && intent.getBooleanExtra("isFirstStart", true)) {
                Toast.makeText(this, "\u5f55\u5c4f\u4e2d\uff0c\u70b9\u51fb\u7ea2\u70b9\u53ef\u7ed3\u675f\u5f55\u5236", Toast.LENGTH_SHORT).show();
            }
        }
        isStarted = true;
        return START_NOT_STICKY;
    }

    private void showRedPoint() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // From Android 8 (O) TYPE_APPLICATION_OVERLAY is the overlay type to use; older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app below, while the point
        // still takes taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        redPoint = LayoutInflater.from(this).inflate(R.layout.videocall_red_point, null);
        redPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaProjectionHelper.getInstance().pauseMediaRecorder();
                EventBus.getDefault().post(new Event(1000));
            }
        });
        windowManager.addView(redPoint, params);
    }

    @Override
    public void onDestroy() {
        if (redPoint != null) {
            // The view belongs to the window manager, not to the service, so it must be removed by
            // hand here.
            windowManager.removeView(redPoint);
            redPoint = null;
        }
        isStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
