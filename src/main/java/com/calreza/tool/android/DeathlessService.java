/*
 * Runs a foreground service that shows an ongoing notification titled with the app name. launch
 * starts it, and it stops either through stop or when the given lifecycle owner is destroyed.
 */
package com.calreza.tool.android;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.calreza.common.utils.AppInfoUtil;
import com.calreza.common.utils.LifecycleUtil;
import com.calreza.common.utils.NotificationUtil;

/**
 * Keeps the app alive in the foreground, with a silent notification, until its owner is destroyed
 * or {@link #stop(Context)} is called.
 */
public class DeathlessService extends Service {
    private static final int NOTIFICATION_ID = 0x1d5;

    public static void launch(Activity activity, LifecycleOwner owner) {
        ContextCompat.startForegroundService(activity, new Intent(activity, DeathlessService.class));
        LifecycleUtil.addDestroyObserver(owner, activity.getApplicationContext(), DeathlessService::stop);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, DeathlessService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = NotificationUtil.createNotificationBuilder(this, null)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(AppInfoUtil.getAppName(this))
                .setOngoing(true)
                .build();
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops it with an error; the fixed id means repeated starts replace the one
        // notification.
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to recreate the service after killing it, and
        // onStartCommand then runs again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
