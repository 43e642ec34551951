/*
 * Stand-in for Tencent TRTC (LiteAVSDK_TRTC): the real SDK is served, but its native libraries run
 * only on Android devices, and behind it is Tencent's RTC cloud with the device's camera and
 * microphone. Only the members this project calls. It keeps the state that the calls set and answers
 * through the listener as the cloud does for the local side (entering and leaving a room); the
 * remote side (other users, their volumes, network quality, statistics, errors) is the cloud's, so
 * an example or a test plays it by calling {@link #getListener()}.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.LinkedHashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> remoteViews = new LinkedHashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams roomParams;
    private boolean localAudioStarted;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private TXCloudVideoView localPreview;
    private Bitmap videoMuteImage;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private int volumeEvaluationInterval;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /** Enters the room; the cloud answers with onEnterRoom and the time it took. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        roomParams = params;
        mainHandler.post(() -> {
            if (listener != null) listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
        });
    }

    public void exitRoom() {
        boolean wasInRoom = roomParams != null;
        roomParams = null;
        remoteViews.clear();
        mainHandler.post(() -> {
            if (wasInRoom && listener != null) listener.onExitRoom(0);
        });
    }

    public void startLocalAudio() {
        localAudioStarted = true;
    }

    public void startLocalAudio(int quality) {
        startLocalAudio();
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeEvaluationInterval = intervalMs;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreview = view;
    }

    public void stopLocalPreview() {
        localPreview = null;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        videoMuteImage = image;
    }

    public TRTCCloudDef.TRTCParams getRoomParams() {
        return roomParams;
    }

    public boolean isInRoom() {
        return roomParams != null;
    }

    public boolean isLocalAudioStarted() {
        return localAudioStarted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public TXCloudVideoView getLocalPreview() {
        return localPreview;
    }

    public Map<String, TXCloudVideoView> getRemoteViews() {
        return remoteViews;
    }

    public Bitmap getVideoMuteImage() {
        return videoMuteImage;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public int getVolumeEvaluationInterval() {
        return volumeEvaluationInterval;
    }
}
