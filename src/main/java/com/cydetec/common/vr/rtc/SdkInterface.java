/*
 * Lists the operations every audio backend provides and LiveManager forwards: setup (initApp,
 * setRtcIMParam), room and device actions that answer through an RtcEventCallback, listener
 * setters, lifecycle hooks and three state queries. LiveManager calls initApp and setRtcIMParam on
 * every registered backend, and the remaining methods only on the backend it has selected.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;

import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.webview.RtcEventCallback;

public interface SdkInterface {
    public void initApp(Context appContext);

    public void setRtcIMParam(RtcParam rtcParam);

    public void createRoomWithIdentifier(int appId, String userId, String roomId, String userSig, RtcEventCallback rtcEventCallback);

    public void quitRoom(RtcEventCallback rtcEventCallback);

    public void enableMic(boolean enable, RtcEventCallback rtcEventCallback);

    public void getMicState(RtcEventCallback rtcEventCallback);

    public void enableSpeaker(boolean enable, RtcEventCallback rtcEventCallback);


    public void setUserVoiceVolumeCallback(UserVoiceVolumeCallback callback);

    public void setNetworkQualityCallback(NetworkQualityCallback callback);

    public void onPause();

    public void onResume();

    public void onDestory();

    public boolean isIdleState();

    public boolean isConnectEstablished();

    public boolean isSpeakerMode();
}
