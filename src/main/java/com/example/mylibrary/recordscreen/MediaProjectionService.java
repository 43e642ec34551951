/*
 * Runs the foreground service that screen capture needs. On each start it takes the notification
 * from the helper's engine and enters the foreground, and only then lets MediaProjectionHelper
 * take the projection.
 */
package com.example.mylibrary.recordscreen;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the screen capture in a foreground service of type mediaProjection while it runs, with
 * the notification of the helper's engine.
 */
public class MediaProjectionService extends Service {
    private static final int NOTIFICATION_ID = 10387;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = MediaProjectionHelper.getInstance().getNotificationEngine().getNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 (Q) and later want the mediaProjection service type named here before a
            // projection may be taken.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Must come after startForeground, because the helper asks for the projection in
        // onServiceStarted.
        MediaProjectionHelper.getInstance().onServiceStarted();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
