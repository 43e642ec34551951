package com.example.mylibrary.recordscreen.interfaces;

import android.app.Notification;

/** Builds the notification of the screen-capture service while it runs in the foreground. */
public interface MediaProjectionNotificationEngine {
    Notification getNotification();
}
