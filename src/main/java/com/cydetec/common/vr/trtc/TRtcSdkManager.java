/*
 * Wraps the Tencent TRTC SDK as a singleton SdkInterface for audio rooms. createRoomWithIdentifier
 * checks its arguments, lazily creates the shared TRTCCloud and its listener in _init, then
 * _enterRoom starts local audio and enters the room. SDK events come back through the anonymous
 * TRTCCloudListener, which turns them into JSON UniformCallbackBean strings for the registered
 * RtcEventCallback objects and reports them to DigUtil with the current user and room ids. A
 * LiveStatus field, shared by every method, tracks the lifecycle: quitRoom returns it to Inited
 * and onDestory to Idle. Most public methods throw off the main thread, and initApp must run first
 * so _init has a context.
 */
package com.cydetec.common.vr.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.rtc.ErrorCode;
import com.cydetec.common.vr.rtc.ErrorMsgBean;
import com.cydetec.common.vr.rtc.Logg;
import com.cydetec.common.vr.rtc.NetworkQualityCallback;
import com.cydetec.common.vr.rtc.SdkInterface;
import com.cydetec.common.vr.rtc.UserVoiceVolumeCallback;
import com.cydetec.common.vr.rtc.Utils;
import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.webview.RtcEventCallback;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TRtcSdkManager implements SdkInterface {

    /**
     * Keys of the nested businessInfo JSON that _enterRoom passes in TRTCParams: the outer key
     * holds an object that carries the push-mode value.
     */
    private static final String KSTR_UC_PARAMS = "Str_uc_params";
    private static final String KPURE_AUDIO_PUSH_MOD = "pure_audio_push_mod";
    /**
     * Position tags passed to DigUtil.onStatusError, naming the step where the status was not the
     * expected one: before entering, when the SDK is missing at enter time, and when the enter
     * success arrives.
     */
    private static final String STATUS_ERROR_POSITION_INIT = "init";
    private static final String STATUS_ERROR_POSITION_DOENTER = "doEnter";
    private static final String STATUS_ERROR_POSITION_ROOMENTERED = "roomEntered";

    /**
     * Lifecycle states: _init moves Idle to Initing to Inited, and createRoomWithIdentifier sets
     * Entering. A non-negative onEnterRoom result while Entering sets Establish. quitRoom passes
     * through End and leaves Inited, and onDestory resets to Idle. onError also drops to Inited
     * before quitting.
     */
    enum LiveStatus {
        eLiveIdle,
        eLiveIniting,
        eLiveInited,
        eLiveEntering,
        eLiveEstablish,
        eLiveEnd;
    }

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile TRtcSdkManager mInstance;
    private static final String TAG = "TRtcSdkManager";
    /**
     * Read and written by the public methods and also by the onError and onEnterRoom listener
     * callbacks.
     */
    private LiveStatus mCurrentStatus = LiveStatus.eLiveIdle;
    /**
     * mContext doubles as the readiness check for _init: while it is null, _init returns and the
     * status stays Idle.
     */
    private Context mContext;
    private Context mAppContext;
    private RtcParam mRtcParam;
    private TRTCCloud mTRTCCloud;
    private TRTCCloudListener mTRTCCloudListener;
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Set by createRoomWithIdentifier and cleared by quitRoom; it receives the success or failure
     * JSON for the current enter attempt.
     */
    private RtcEventCallback mEnterRoomCallback;
    /**
     * Receives event JSON for warnings, remote users, first frames, connection changes and route
     * changes; onDestory clears it.
     */
    private RtcEventCallback mErrorCallback;
    private UserVoiceVolumeCallback mUserVoiceVolumeCallback;
    private NetworkQualityCallback mNetworkQualityCallback;
    private String mCurUserId;
    /**
     * Set true on a successful enter and by enableMic; getMicState reports it as "1" or "0".
     */
    private boolean isMicEnable;
    private static boolean isDebug = true;
    /**
     * Interval handed to enableAudioVolumeEvaluation; setUserVoiceVolumeCallback resets it to 300
     * on each call.
     */
    private int mVoiceVolumeCallbackInterval = 300;
    /**
     * Mirrors the SDK audio route for isSpeakerMode. enableSpeaker and onAudioRouteChanged update
     * it, and quitRoom resets it to speaker.
     */
    private int mCurAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    /**
     * Stamped by _enterRoom and used for the enter cost: a start of 1000 and a callback at 1450
     * report 450. onError resets it to 0 after reporting.
     */
    private long startEnterTime = 0;
    private String mCurRoomId;


    private TRtcSdkManager() {
    }


    /**
     * The unlocked check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static TRtcSdkManager getInstance() {
        if (mInstance == null) {
            synchronized (TRtcSdkManager.class) {
                if (mInstance == null) {
                    mInstance = new TRtcSdkManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initApp(Context context) {
        // Both fields hold the application context, so this static singleton keeps no Activity
        // alive.
        this.mContext = context.getApplicationContext();
        this.mAppContext = context.getApplicationContext();
    }

    @Override
    public void setRtcIMParam(RtcParam rtcParam) {
        // isDebug is static, so the last param set applies to the whole singleton.
        isDebug = rtcParam.isDebugEnv;
        Logg.i(TAG, "setRtcIMParam...");
        mRtcParam = rtcParam;
    }

    private void _init() {
        // Runs only from Idle with a context. From any other state the existing SDK and listener
        // are kept, so repeated room entries reuse them until onDestory.
        if (mCurrentStatus != LiveStatus.eLiveIdle || mContext == null) {
            return;
        }
        mCurrentStatus = LiveStatus.eLiveIniting;
        Logg.i(TAG, "_init set mCurrentStatus eLiveIniting");
        // The callbacks read the manager's fields when an event arrives, so they use the user id,
        // room id and callbacks current at that moment, not those set at registration.
        mTRTCCloudListener = new TRTCCloudListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                VrLog.log("onError errCode: " + errCode + " errMsg: " + errMsg);
                Logg.e(TAG, "onError: errCode = " + errCode + ";errMsg = " + errMsg);
                // Dropping to Inited lets the following quitRoom and onDestory proceed, because
                // onDestory returns early only when the status is Idle.
                mCurrentStatus = LiveStatus.eLiveInited;
                if (mEnterRoomCallback != null) {
                    // Cost is measured from the start in _enterRoom. Without an enter callback, -1
                    // is reported instead and startEnterTime is left unchanged.
                    long costTime = System.currentTimeMillis() - startEnterTime;
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(LiveEventType.TRTC_EVENT_FAIL_ENTER_ROOM);
                    callbackBean.errInfo = new ErrorMsgBean(errCode, errMsg);
                    mEnterRoomCallback.onEvent(Utils.toJson(callbackBean));
                    DigUtil.onEnterRoomCallback(mAppContext, DigUtil.VALUE_ONERROR, mCurUserId, mCurRoomId, errCode, errMsg, costTime);
                    startEnterTime = 0;
                } else {
                    DigUtil.onEnterRoomCallback(mAppContext, DigUtil.VALUE_ONERROR, mCurUserId, mCurRoomId, errCode, errMsg, -1L);
                }
                // The error is reported first: quitRoom clears mEnterRoomCallback, and its
                // callback runs onDestory, which detaches the listener and clears mCurUserId.
                quitRoom(new RtcEventCallback() {
                    @Override
                    public void onEvent(String result) {
                        onDestory();
                    }
                });
            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                Logg.w(TAG, "onWarning: warningCode = " + warningCode + "; warningMsg = " + warningMsg);
                // Only the event code is forwarded to the callback; the warning code and text go
                // to DigUtil alone.
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONWARNING);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onWarnOrError(mAppContext, DigUtil.VALUE_WARNING, mCurUserId, mCurRoomId, warningCode, warningMsg);
            }

            @Override
            public void onEnterRoom(long result) {
                _onEnterRoom(result);
            }

            @Override
            public void onExitRoom(int reason) {
                Logg.i(TAG, "onExitRoom:" + reason);
            }

            // These overrides only call super, so they keep the base listener behavior; video,
            // sub-stream, camera and cross-room events are not forwarded.
            @Override
            public void onSwitchRole(int errCode, String errMsg) {
                super.onSwitchRole(errCode, errMsg);
            }

            @Override
            public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
                super.onConnectOtherRoom(userId, errCode, errMsg);
            }

            @Override
            public void onDisConnectOtherRoom(int errCode, String errMsg) {
                super.onDisConnectOtherRoom(errCode, errMsg);
            }

            @Override
            public void onUserEnter(String uid) {
                Logg.i(TAG, "onUserEnter:" + uid);
            }

            @Override
            public void onUserExit(String uid, int reason) {
                Logg.i(TAG, "onUserExit: userId = " + uid + ";reason = " + reason);
            }

            @Override
            public void onRemoteUserEnterRoom(String uid) {
                Logg.i(TAG, "onRemoteUserEnterRoom:" + uid);
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONREMOTEUSERENTERROOM);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONREMOTEUSERENTERROOM, null, uid);
            }

            @Override
            public void onRemoteUserLeaveRoom(String uid, int reason) {
                Logg.i(TAG, "onRemoteUserLeaveRoom:" + uid);
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONREMOTEUSERLEAVEROOM);
                    // The leave reason travels in TRtcInfoBean.status, so the receiver gets it
                    // together with the user id.
                    TRtcInfoBean trtcInfoBean = new TRtcInfoBean(uid);
                    trtcInfoBean.status = reason;
                    callbackBean.trtcInfo = trtcInfoBean;
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONREMOTEUSERLEAVEROOM, null, uid, null, null, String.valueOf(reason), null);
            }

            @Override
            public void onUserAudioAvailable(String uid, boolean available) {
                Logg.i(TAG, "onUserAudioAvailable: userId = " + uid + ";available = " + available);
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONUSERAUDIOAVAILABLE);
                    // Availability is encoded as 1 or 0, matching the "1"/"0" string sent to
                    // DigUtil.
                    TRtcInfoBean trtcInfoBean = new TRtcInfoBean(available ? 1 : 0, null, uid);
                    callbackBean.trtcInfo = trtcInfoBean;
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONUSERAUDIOAVAILABLE, null, uid, null, null, null, available ? "1" : "0");
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                super.onFirstVideoFrame(userId, streamType, width, height);
            }

            @Override
            public void onUserSubStreamAvailable(String s, boolean b) {
                super.onUserSubStreamAvailable(s, b);
            }

            @Override
            public void onSendFirstLocalAudioFrame() {
                Logg.i(TAG, "onSendFirstLocalAudioFrame");
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONSENDFIRSTLOCALAUDIOFRAME);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONSENDFIRSTLOCALAUDIOFRAME, null, null);
            }

            @Override
            public void onSendFirstLocalVideoFrame(int streamType) {
                super.onSendFirstLocalVideoFrame(streamType);
            }

            @Override
            public void onFirstAudioFrame(String userId) {
                Logg.i(TAG, "onSendFirstLocalAudioFrame");
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIONFIRSTAUDIOFRAME);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIONFIRSTAUDIOFRAME, null, userId);
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {
                if (mUserVoiceVolumeCallback != null) {
                    UserVoiceVolumeBean userVoiceVolumeBean = new UserVoiceVolumeBean(arrayList, totalVolume);
                    String jsonString = userVoiceVolumeBean.toJsonStringToH5();
                    mUserVoiceVolumeCallback.onUserVoiceVolume(jsonString);
                }
                if (DigUtil.isVoiceVolumeEnable()) {
                    DigUtil.uploadDataForVrKeepLive(Command.UPLOAD_VOICE_VOLUME, mCurRoomId, Utils.toJson(new UserVoiceVolumeBean(arrayList, totalVolume)));
                }
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                if (mNetworkQualityCallback != null) {
                    // Maps the local quality to a two-value string: a quality above 4 gives "0"
                    // and anything else gives "1", so 5 gives "0" and 3 gives "1". Remote
                    // qualities are ignored.
                    mNetworkQualityCallback.onNetworkQuality(localQuality.quality > 4 ? "0" : "1");
                }
            }

            @Override
            public void onStatistics(TRTCStatistics trtcStatistics) {
                // Statistics are uploaded as JSON only when DigUtil enables voice-rate reporting;
                // nothing else uses them.
                if (DigUtil.isVoiceRateEnable()) {
                    DigUtil.uploadDataForVrKeepLive(Command.UPLOAD_VOICE_RATE, mCurRoomId, Utils.toJson(trtcStatistics));
                }
            }

            @Override
            public void onConnectionLost() {
                Logg.i(TAG, "onConnectionLost");
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONCONNECTIONLOST);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONCONNECTIONLOST, null, null);
            }

            @Override
            public void onTryToReconnect() {
                Logg.i(TAG, "onTryToReconnect");
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONTRYTORECONNECT);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONTRYTORECONNECT, null, null);
            }

            @Override
            public void onConnectionRecovery() {
                Logg.i(TAG, "onConnectionRecovery");
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONCONNECTIONRECOVERY);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONCONNECTIONRECOVERY, null, null);
            }

            @Override
            public void onCameraDidReady() {
                super.onCameraDidReady();
            }

            @Override
            public void onMicDidReady() {
                Logg.i(TAG, "onMicDidReady");
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONMICDIDREADY);
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONMICDIDREADY, null, null);
            }


            @Override
            public void onAudioRouteChanged(int newRouter, int oldRoute) {
                Logg.i(TAG, "newRouter = " + newRouter + ";oldRoute = " + oldRoute);
                // Stored before forwarding, so isSpeakerMode also reflects route changes made by
                // the system or SDK, not only those made by enableSpeaker.
                mCurAudioRoute = newRouter;
                if (mErrorCallback != null) {
                    UniformCallbackBean callbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONAUDIOROUTECHANGED);
                    TRtcInfoBean trtcInfoBean = new TRtcInfoBean();
                    trtcInfoBean.fromRoute = oldRoute;
                    trtcInfoBean.toRoute = newRouter;
                    callbackBean.trtcInfo = trtcInfoBean;
                    mErrorCallback.onEvent(Utils.toJson(callbackBean));
                }
                DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONAUDIOROUTECHANGED, null, null, String.valueOf(oldRoute), String.valueOf(newRouter), null, null);
            }

            @Override
            public void onSetMixTranscodingConfig(int err, String errMsg) {
                Logg.i(TAG, "onSetMixTranscodingConfig: err = " + err + "; errMsg = " + errMsg);
                DigUtil.onWarnOrError(mAppContext, DigUtil.VALUE_MIXTRANSCODING, mCurUserId, mCurRoomId, err, errMsg);
            }
        };
        // The listener is attached right after the shared SDK is obtained. Inited is set only
        // after both steps, so Initing lasts only within this method.
        mTRTCCloud = TRTCCloud.sharedInstance(mContext);
        mTRTCCloud.setListener(mTRTCCloudListener);
        Logg.i(TAG, "set mCurrentStatus eLiveInited");
        mCurrentStatus = LiveStatus.eLiveInited;
    }

    private void _onEnterRoom(long result) {
        VrLog.d("%s onEnterRoom mCurrentStatus %s result %s", "vr_rtc", mCurrentStatus, result);
        VrLog.log("enter Room success, curStatus = " + mCurrentStatus + ";result = " + result);
        // A negative result returns before the metrics and the callback, so the enter callback
        // stays set and the status stays Entering.
        if (result < 0) {
            Logg.e(TAG, "onEnterRoom callback, but result < 0");
            return;
        }
        long costTime = System.currentTimeMillis() - startEnterTime;
        DigUtil.onEnterRoomCallback(mAppContext, DigUtil.VALUE_CALLBACK, mCurUserId, mCurRoomId, 0, String.valueOf(result), costTime);
        // A success outside Entering, such as after a quit, is logged to DigUtil as a status error
        // and leaves the status unchanged. The success callback below still fires.
        if (mCurrentStatus != LiveStatus.eLiveEntering) {
            Logg.e(TAG, "onEnterRoom Success,but status error");
            DigUtil.onStatusError(mAppContext, STATUS_ERROR_POSITION_ROOMENTERED, mCurUserId, mCurRoomId, mCurRoomId, mCurrentStatus.name());
        } else {
            isMicEnable = true;
            mCurrentStatus = LiveStatus.eLiveEstablish;
        }
        VrLog.d("%s onEnterRoom mCurrentStatus %s", "vr_rtc", mCurrentStatus);
        if (mEnterRoomCallback != null) {
            UniformCallbackBean callbackBean = makeUniformCallbackBean(LiveEventType.TRTC_EVENT_SUCCESS);
            String jsonString = Utils.toJson(callbackBean);
            mEnterRoomCallback.onEvent(jsonString);
        }
    }

    @Override
    public void createRoomWithIdentifier(int appId, String uid, String roomId, String userSig, RtcEventCallback callback) {
        Logg.i(TAG, "createRoomWIthIdentifier:" + roomId + ":uid:" + uid);
        // An appId of 0 or an empty uid, roomId or userSig fails at once with EMPTY_ARGS and
        // changes no state; an empty userSig, for example, never reaches the SDK.
        if (appId == 0 || TextUtils.isEmpty(uid) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userSig)) {
            if (callback != null) {
                UniformCallbackBean callbackBean = makeUniformCallbackBean(LiveEventType.TRTC_EVENT_FAIL_ENTER_ROOM);
                callbackBean.errInfo = ErrorMsgBean.EMPTY_ARGS;
                callback.onEvent(Utils.toJson(callbackBean));
            }
            return;
        }
        // The ids and callback are stored before the SDK is touched, so they are in place for the
        // listener events that follow enterRoom.
        mCurUserId = uid;
        mCurRoomId = roomId;
        mEnterRoomCallback = callback;
        checkThread();
        _init();
        // Any status other than Inited after _init is recorded but not fatal. This covers Idle
        // because initApp was never called, or an earlier room still in Establish. The status is
        // then forced to Entering either way.
        if (mCurrentStatus != LiveStatus.eLiveInited) {
            DigUtil.onStatusError(mAppContext, STATUS_ERROR_POSITION_INIT, uid, roomId, mCurRoomId, mCurrentStatus.name());
        }
        mCurrentStatus = LiveStatus.eLiveEntering;
        // If _init could not create the SDK, _enterRoom reports a doEnter status error and returns
        // without calling the enter callback.
        _enterRoom(appId, uid, userSig, roomId);
    }

    @Override
    public void quitRoom(RtcEventCallback callback) {
        Logg.i(TAG, "quitRoom,curStatus = " + mCurrentStatus);
        checkThread();
        // End is replaced by Inited before this method returns, so callers only see Inited
        // afterwards, which isIdleState reports as not idle.
        mCurrentStatus = LiveStatus.eLiveEnd;
        Logg.i(TAG, "set mCurrentStatus end(quitRoom)");
        mCurAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
        if (mTRTCCloud != null) {
            // Restores the speaker route and stops local audio before exitRoom; the SDK object and
            // listener stay so that another room can be entered.
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
            Logg.i(TAG, "quitRoom exitRoom");
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.exitRoom();
        }
        // The volume and quality callbacks are cleared, so they must be registered again for a
        // later room; mErrorCallback and the user id remain until onDestory.
        mUserVoiceVolumeCallback = null;
        mNetworkQualityCallback = null;
        mEnterRoomCallback = null;
        mCurrentStatus = LiveStatus.eLiveInited;
        Logg.i(TAG, "quitRoom upload volume instance");
        if (callback != null) {
            // The callback receives "1" even when no SDK existed.
            callback.onEvent("1");
        }
    }

    @Override
    public void enableMic(boolean enable, RtcEventCallback callback) {
        Logg.i(TAG, "enableMic:" + enable);
        checkThread();
        if (mTRTCCloud != null) {
            // Muting is the inverse of enable. Without an SDK, isMicEnable is unchanged and the
            // callback gets "0".
            isMicEnable = enable;
            mTRTCCloud.muteLocalAudio(!enable);
            if (callback != null) {
                callback.onEvent("1");
            }
        } else if (callback != null) {
            callback.onEvent("0");
        }
    }

    @Override
    public void getMicState(RtcEventCallback callback) {
        Logg.i(TAG, "getMicState...");
        checkThread();
        // Reports the cached flag without querying the SDK; the callback must be non-null.
        callback.onEvent(isMicEnable ? "1" : "0");
    }

    @Override
    public void enableSpeaker(boolean enable, RtcEventCallback callback) {
        Logg.i(TAG, "enableSpeaker : " + enable);
        checkThread();
        if (mTRTCCloud != null) {
            // true selects the speaker and false the earpiece; without an SDK the route field is
            // left as it is.
            mCurAudioRoute = enable == true ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE;
            mTRTCCloud.setAudioRoute(mCurAudioRoute);
        }
        if (callback != null) {
            // The callback is invoked whether or not an SDK exists, with the value that
            // makeErrorMsg returns.
            callback.onEvent(makeErrorMsg(9));
        }
    }

    @Override
    public void setUserVoiceVolumeCallback(UserVoiceVolumeCallback callback) {
        mUserVoiceVolumeCallback = callback;
        mVoiceVolumeCallbackInterval = 300;
        // Volume evaluation starts here if the SDK already exists, else when the room is entered.
        if (mTRTCCloud != null) {
            mTRTCCloud.enableAudioVolumeEvaluation(mVoiceVolumeCallbackInterval);
        }

    }

    @Override
    public void setNetworkQualityCallback(NetworkQualityCallback callback) {
        Logg.i(TAG, "setNetworkQualityCallback:callback = " + callback);
        // Only onNetworkQuality reads this, and quitRoom clears it.
        mNetworkQualityCallback = callback;
    }


    @Override
    public void onPause() {
        // Only logs; the SDK state is not touched on pause or resume.
        Logg.i(TAG, "onPause...");
    }


    @Override
    public void onResume() {
        Logg.i(TAG, "onResume...");
    }

    @Override
    public void onDestory() {
        Logg.i(TAG, "onDestory...");
        // An already idle manager returns before checkThread, so a repeated destroy from any
        // thread does nothing.
        if (mCurrentStatus == LiveStatus.eLiveIdle) {
            return;
        }
        checkThread();
        if (mTRTCCloud != null) {
            Logg.i(TAG, "onDestory mTRTCCloud.setListener(null)");
            // The listener is detached, the SDK reference is dropped and the status is set to
            // Idle, so the next createRoomWithIdentifier builds a new listener in _init.
            mTRTCCloud.setListener(null);
        }
        mTRTCCloudListener = null;
        mTRTCCloud = null;
        mErrorCallback = null;
        mCurUserId = null;
        mCurrentStatus = LiveStatus.eLiveIdle;
        Logg.i(TAG, "onDestory upload volume instance");
    }

    private void _enterRoom(int appId, String uid, String userSig, String roomId) {
        VrLog.log("_enterRoom sdkAppId: " + appId + " userId: " + uid + " roomId: " + roomId);
        // Reached when _init did not create the SDK; the status stays Entering and the enter
        // callback is never called.
        if (mTRTCCloud == null) {
            Logg.e(TAG, "_enterRoom abort because mTRTCCloud is null, ucid = " + uid + ";roomId = " + roomId);
            DigUtil.onStatusError(mAppContext, STATUS_ERROR_POSITION_DOENTER, uid, roomId, mCurRoomId, mCurrentStatus.name());
            return;
        }
        // The start time is stamped before any SDK call, so the enter cost includes local audio
        // start-up.
        startEnterTime = System.currentTimeMillis();
        DigUtil.onEnterRoomStart(mAppContext, mCurUserId, mCurRoomId, startEnterTime);
        // Builds {"Str_uc_params":{"pure_audio_push_mod":2}}. A JSONException is only printed, and
        // the object is still sent as built so far.
        JSONObject businessInfo = new JSONObject();
        JSONObject bizInfo = new JSONObject();
        try {
            bizInfo.put(KPURE_AUDIO_PUSH_MOD, 2);
            businessInfo.put(KSTR_UC_PARAMS, bizInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        // Volume evaluation is enabled here only when a volume callback was registered before
        // entering.
        if (mUserVoiceVolumeCallback != null) {
            mTRTCCloud.enableAudioVolumeEvaluation(mVoiceVolumeCallbackInterval);
        }
        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = appId;
        trtcParams.userId = uid;
        trtcParams.userSig = userSig;
        // roomId must parse as an int; otherwise parseInt throws NumberFormatException.
        trtcParams.roomId = Integer.parseInt(roomId);
        trtcParams.businessInfo = businessInfo.toString();
        mTRTCCloud.enterRoom(trtcParams, 0);

    }

    /**
     * 检测调用是否已切换到主线程
     */
    private void checkThread() {
        // Compares the current thread's id with the main looper's thread; any other caller gets a
        // RuntimeException before the calling method changes state.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new RuntimeException("not called in main thread...");
        }
    }

    /**
     * Each overload snapshots the current user and room ids, so beans built after onDestory carry
     * a null user id.
     */
    public UniformCallbackBean makeUniformCallbackBean(int status) {
        return new UniformCallbackBean(mCurUserId, mCurRoomId, status, null);
    }

    public UniformCallbackBean makeUniformCallbackBean(LiveEventType event) {
        return new UniformCallbackBean(mCurUserId, mCurRoomId, event);
    }

    public UniformCallbackBean makeUniformCallbackBean(LiveEventType event, ErrorMsgBean err) {
        return new UniformCallbackBean(mCurUserId, mCurRoomId, event, err);
    }


    private String makeErrorMsg(int status) {
        return null;
    }


    @Override
    public boolean isIdleState() {
        Logg.i(TAG, "isIdleState:currentState=" + mCurrentStatus);
        // End counts as idle along with Idle; Inited, Entering and Establish do not.
        return mCurrentStatus == LiveStatus.eLiveIdle || mCurrentStatus == LiveStatus.eLiveEnd ? true : false;
    }

    @Override
    public boolean isConnectEstablished() {
        Logg.i(TAG, "isConnectEstablished : currentState= " + mCurrentStatus);
        return (mCurrentStatus == LiveStatus.eLiveEstablish);
    }

    @Override
    public boolean isSpeakerMode() {
        // Reads the cached route instead of asking the SDK, and is restricted to the main thread.
        checkThread();
        return mCurAudioRoute == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    }
}
