/*
 * Routes real-time audio calls to one of several backends (SdkInterface implementations) kept in a
 * map by version key. registerSdkInterface fills the map. initApp and setRtcIMParam go to every
 * registered backend, and every other call goes only to the backend under the current key that
 * initApp sets. Backends must therefore be registered before initApp so that they are initialised.
 * A call whose lookup finds no backend logs and returns without reaching any backend. getInstance
 * gives one shared instance for the process.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;

import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.webview.RtcEventCallback;

import java.util.HashMap;
import java.util.Map;

public class LiveManager implements LiveManagerInterface{
    private static final String TAG = "LiveManager";
    /**
     * volatile makes the double-checked locking in getInstance work: other threads see either null
     * or a fully constructed manager. The field is typed as the interface, so callers reach only
     * LiveManagerInterface methods.
     */
    private volatile static LiveManagerInterface mInstance;
    private Context appContext;
    private String mCurAVLibVersion;
    /**
     * Keyed by version string, so registering a second backend under the same key replaces the
     * first. As a HashMap it gives no order to the fan-out in initApp and setRtcIMParam.
     */
    private Map<String, SdkInterface> mSdkInterfaces = new HashMap<>();
    private UserVoiceVolumeCallback mUserVoiceVolumeCallback;
    private int mUserVoiceVolumeCallbackInterval;

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private LiveManager() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating a manager.
     */
    public static LiveManagerInterface getInstance() {
        if (null == mInstance) {
            synchronized (LiveManager.class) {
                if (null == mInstance) {
                    mInstance = new LiveManager();
                }
            }
        }
        return mInstance;
    }

    public void registerSdkInterface(String AVLibVersion, SdkInterface sdkInterface) {
        mSdkInterfaces.put(AVLibVersion, sdkInterface);
    }

    /**
     * Each call resets the current key to the fixed Constants value and initialises every
     * registered backend, including those that are not selected. A backend registered after this
     * call is never passed the context.
     */
    public void initApp(Context context) {
        appContext = context;
        mCurAVLibVersion = Constants.AVVERSION_TENCENT_TRTC;
        for (SdkInterface sdkInterface : mSdkInterfaces.values()) {
            sdkInterface.initApp(context);
        }
    }

    /**
     * Sent to all backends, not just the current one, so any of them can be selected later with
     * its parameters already set.
     */
    public void setRtcIMParam(RtcParam param) {
        for (SdkInterface sdkInterface : mSdkInterfaces.values()) {
            sdkInterface.setRtcIMParam(param);
        }
    }

    /**
     * If no backend is registered under the current key, rtcEventCallback is never invoked, so a
     * caller waiting on it gets no reply.
     */
    public void createRoomWithIdentifier(int appId, String userId, String roomId, String userSig, RtcEventCallback rtcEventCallback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.e(TAG, "createRoomWithIdentifier mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.createRoomWithIdentifier(appId, userId, roomId, userSig, rtcEventCallback);
    }

    public void quitRoom(RtcEventCallback rtcEventCallback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "quitRoom mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.quitRoom(rtcEventCallback);
    }

    public void enableMic(boolean enable, RtcEventCallback rtcEventCallback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "enableMic mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.enableMic(enable, rtcEventCallback);
    }

    public void getMicState(RtcEventCallback rtcEventCallback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "getMicState mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.getMicState(rtcEventCallback);
    }

    public void enableSpeaker(boolean enable, RtcEventCallback rtcEventCallback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "enableSpeaker mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.enableSpeaker(enable, rtcEventCallback);
    }


    /**
     * The callback and the interval of 300 are stored before the lookup, so they are kept even
     * when no backend is found. Neither is passed to a backend added later.
     */
    public void setUserVoiceVolumeCallback(UserVoiceVolumeCallback callback) {
        mUserVoiceVolumeCallback = callback;
        mUserVoiceVolumeCallbackInterval = 300;
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "setUserVoiceVolumeCallback mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        // A null callback is stored but not forwarded, so the backend is not told to drop a
        // listener it already has.
        if (null != mUserVoiceVolumeCallback) {
            sdkInterface.setUserVoiceVolumeCallback(mUserVoiceVolumeCallback);
        }
    }

    public void setNetworkQualityCallback(NetworkQualityCallback callback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "setNetworkQualityCallback mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.setNetworkQualityCallback(callback);
    }

    public void onPause() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "onPause mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.onPause();
    }

    public void onResume() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "onResume mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.onResume();
    }

    /**
     * Reaches only the current backend. Other backends initialised by initApp are not passed this
     * call.
     */
    public void onDestory() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "onDestory mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.onDestory();
    }

    /**
     * With no backend selected the manager reports idle, since no room can be active.
     */
    public boolean isIdleState() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "isIdleState mSdkInterfaces size = " + mSdkInterfaces.size());
            return true;
        }
        return sdkInterface.isIdleState();
    }

    public boolean isConnectEstablished() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "isIdleState mSdkInterfaces size = " + mSdkInterfaces.size());
            // Reports no connection when nothing is selected, as isIdleState reports idle.
            return false;
        }
        return sdkInterface.isConnectEstablished();
    }

    /**
     * Reports earpiece mode (false) when no backend is selected.
     */
    public boolean isSpeakerMode() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (null == sdkInterface) {
            Logg.i(TAG, "isSpeakerMode mSdkInterfaces size = " + mSdkInterfaces.size());
            return false;
        }
        return sdkInterface.isSpeakerMode();
    }
}
