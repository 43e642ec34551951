/*
 * Builds notification channel IDs from the package name and a suffix, and returns builders bound
 * to a channel. On Android O and later the channel is also registered, silent and at default
 * importance. It is titled with the app label and described by the given name. Earlier versions
 * just get the ID back.
 */
package com.calreza.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {
    public static String createNotificationChannel(Context context, String suffix, String name) {
        // For package com.example with a null or empty suffix, the ID is
        // com.example.notification.channel.normal.
        String channelId = context.getPackageName() + ".notification.channel." + (TextUtils.isEmpty(suffix) ? "normal" : suffix);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId,
                    getAppName(context),
                    importance);
            // The name argument becomes the description, while the visible channel name is the app
            // label.
            channel.setDescription(TextUtils.isEmpty(name) ? "默认渠道" : name);
            // A null sound means notifications on this channel play no sound.
            channel.setSound(null, null);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
        return channelId;
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        // A null ID falls back to the default normal channel, creating it on Android O and later.
        if (channelId == null) channelId = createNotificationChannel(context, null, null);
        return new NotificationCompat.Builder(context, channelId);
    }

    public static String getAppName(Context context) {
        String appName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int stringId = pi.applicationInfo.labelRes;
            appName = context.getResources().getString(stringId);
        } catch (Throwable t) {
            t.printStackTrace();
            appName = "";
        }
        return appName;
    }
}
