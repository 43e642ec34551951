/*
 * Implements VrRtcDependency by logging each call and forwarding it to the LiveManager singleton,
 * so the lifecycle, room and microphone operations all act on one shared LiveManager. The two
 * listener setters work differently. Each registers a LiveManager callback that remembers the last
 * value it passed on. It forwards a report to the caller's RtcEventCallback only when that report
 * differs from the remembered value.
 */
package com.cydetec.common.vr.dependency.impl;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.LiveManager;
import com.cydetec.common.vr.rtc.NetworkQualityCallback;
import com.cydetec.common.vr.rtc.UserVoiceVolumeCallback;
import com.cydetec.common.vr.webview.RtcEventCallback;
import com.cydetec.common.vr.webview.VrRtcDependency;

public class InnerTrtcDependency implements VrRtcDependency {
    private static final String TAG = "InnerTrtcDependency";

    /**
     * Last volumes string passed on by the volume listener. It starts null, so the first non-null
     * report is always forwarded, while an initial null report is not.
     */
    private String mCurrentVolumes;
    /**
     * Last quality string passed on by the network listener, with the same null start as
     * mCurrentVolumes.
     */
    private String mCurrentQuality;

    @Override
    public void rtcOnPause() {
        VrLog.d("rtcPause");
        LiveManager.getInstance().onPause();
    }

    @Override
    public void rtcOnResume() {
        VrLog.d("resume");
        LiveManager.getInstance().onResume();
    }

    @Override
    public void rtcOnDestory() {
        VrLog.d("rtcOnDestory ");
        LiveManager.getInstance().onDestory();
    }

    @Override
    public void createRtcRoom(int sdkAppId, String userId, String roomId, String userSign, RtcEventCallback callBack) {
        VrLog.d("createRtcRoom sdkAppId = %d uid = %s rid = %s", sdkAppId, userId, roomId);
        LiveManager.getInstance().createRoomWithIdentifier(sdkAppId, userId, roomId, userSign, callBack);
    }

    @Override
    public void getMicState(RtcEventCallback callBack) {
        VrLog.d("getMicState ");
        LiveManager.getInstance().getMicState(callBack);
    }

    @Override
    public void enableMic(boolean enable, RtcEventCallback callBack) {
        VrLog.d("enableMic enable = %s", enable);
        LiveManager.getInstance().enableMic(enable, callBack);
    }

    @Override
    public void quitRoom(RtcEventCallback callBack) {
        VrLog.d("quitRoom ");
        LiveManager.getInstance().quitRoom(callBack);
    }

    @Override
    public void setUserVoiceVolume(RtcEventCallback callBack) {
        // The logged interval is a fixed 0, and no interval is passed to LiveManager.
        VrLog.d("setUserVoiceVolume intervalMs = %s", 0);
        LiveManager.getInstance().setUserVoiceVolumeCallback(new UserVoiceVolumeCallback() {
            @Override
            public void onUserVoiceVolume(String vlumes) {
                // Drops repeats, so reports "a", "a", "b" reach the callback as "a", "b". The
                // field outlives a new registration, so a value equal to the last one seen under
                // an earlier callback is not re-sent to the new one.
                if (!TextUtils.equals(mCurrentVolumes, vlumes)) {
                    mCurrentVolumes = vlumes;
                    VrLog.d("onUserVoiceVolume vlumes = %s", vlumes);
                    callBack.onEvent(vlumes);
                }
            }
        });
    }

    @Override
    public void setWeakNetWork(RtcEventCallback callBack) {
        VrLog.d("setWeakNetWork");
        LiveManager.getInstance().setNetworkQualityCallback(new NetworkQualityCallback() {
            @Override
            public void onNetworkQuality(String quality) {
                // Same de-duplication as the volume listener, but changed values are not logged.
                if (!TextUtils.equals(mCurrentQuality, quality)) {
                    mCurrentQuality = quality;
                    callBack.onEvent(quality);
                }
            }
        });
    }


}
