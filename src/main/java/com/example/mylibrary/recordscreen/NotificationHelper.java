/*
 * Provides a process-wide notification helper that registers two channels and hands out
 * preconfigured notification builders. A lazy holder class holds the single instance. getInstance
 * stores the given context before touching the holder, so the one-time constructor can create
 * channels with it. Each builder uses the last stored context, the app title and icon, and one of
 * the two channel IDs.
 */
package com.example.mylibrary.recordscreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.example.mylibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * <p>描述：通知工具类</p>
 */
@NBSInstrumented
public class NotificationHelper {
    /**
     * Every getInstance call replaces this; create() uses whichever context was passed last.
     */
    private static Context context;

    /**
     * The context must be stored before InstanceHolder is first read, because that first read runs
     * the constructor, which uses it.
     */
    public static NotificationHelper getInstance(Context mContext) {
        context=mContext;
        // On the first call, reading the instance here loads the holder and creates the channels.
        Log.d("notificationHelper","notificationHelper"+InstanceHolder.instance.toString());
        return InstanceHolder.instance;
    }
    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }

    //普通消息
    private static final String CHANNEL_ID_OTHER = "other";
    private static final String CHANNEL_NAME_OTHER = "其他消息";
    private static final int CHANNEL_IMPORTANCE_OTHER = NotificationManager.IMPORTANCE_MIN;

    //系统消息
    private static final String CHANNEL_ID_SYSTEM = "system";
    private static final String CHANNEL_NAME_SYSTEM = "系统通知";
    private static final int CHANNEL_IMPORTANCE_SYSTEM = NotificationManager.IMPORTANCE_HIGH;
    /**
     * This runs once per process, so only the first getInstance context creates the channels.
     */
    private NotificationHelper() {
        //初始化Channel
        createChannel();
    }

    /**
     * 初始化Channel
     */
    private void createChannel() {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Other messages get minimum importance and no badge; system notices get high importance
        // and a badge.
        createChannel(CHANNEL_ID_OTHER, CHANNEL_NAME_OTHER, CHANNEL_IMPORTANCE_OTHER, false);
        createChannel(CHANNEL_ID_SYSTEM, CHANNEL_NAME_SYSTEM, CHANNEL_IMPORTANCE_SYSTEM, true);
    }



    /**
     * 创建Channel
     *
     * @param channelId 渠道唯一标识ID
     * @param channelName 渠道名称
     * @param importance 优先级
     * @param isShowBadge 是否显示角标
     */
    @RequiresApi(api = 26)
    private void createChannel(String channelId, String channelName, int importance, boolean isShowBadge) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(isShowBadge);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建指定渠道唯一标识ID的NotificationCompat.Builder
     *
     * @param channelId 渠道唯一标识ID
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder create(String channelId) {
        // The large-icon bitmap is decoded from resources again on every call.
        return new NotificationCompat.Builder(context,channelId)
                .setContentTitle("智慧银保")
                .setWhen(System.currentTimeMillis()) //设置通知发送时间，默认通知时间是进入通知抽屉中的时间
                .setSmallIcon(R.mipmap.sxyb) //设置通知中小ICON，只能使用alpha图层的图片进行设置
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.sxyb));//设置通知的内容图标

    }
    /**
     * This and createSystem use the IDs registered in createChannel, so their channels exist on
     * API 26 and later.
     */
    public NotificationCompat.Builder createOther() {
        return create(CHANNEL_ID_OTHER);
    }

    public NotificationCompat.Builder createSystem() {
        return create(CHANNEL_ID_SYSTEM);
    }



}
