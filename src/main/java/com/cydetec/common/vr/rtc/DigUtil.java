/*
 * Builds analytics event records as string maps and sends them by local broadcast, and keeps a few
 * process-wide voice-reporting settings. Every report method from onWarnOrError down fills a fresh
 * HashMap with app identity from buildBundleInfo plus its own keys, then passes it through onEvent
 * to insertEvent, which adds the common keys and broadcasts the map under an event id.
 * uploadDataForVrKeepLive uses the same routing for a command payload instead of a map. The three
 * voice settings are static fields written by setRtcReportLongLiveSet and read by the getters.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.server.WebViewInProcessService;
import com.cydetec.common.vr.server.WebViewServer;

import java.util.HashMap;
import java.util.Map;

public class DigUtil {
    /**
     * Sentinel errno: onUniformCallback leaves errno out of the record when it gets this value,
     * while buildAdvanceInfo still writes it.
     */
    public static final int VALUE_DEFAULT_ERRNO = -1;
    public static final String VALUE_ONERROR = "onError";
    public static final String VALUE_WARNING = "warning";
    public static final String VALUE_CALLBACK = "callback";
    public static final String VALUE_MIXTRANSCODING = "mixtranscoding";

    //以下埋点pid和eid已定义，请勿修改
    static final String PID_IM_APP = "calroto_apph5";
    static final String EVENT_ID_ENTER_ROOM = "31770";
    static final String EVENT_ID_GET_SIGN = "31769";
    static final String EVENT_ID_STATUS_ERROR = "31771";//状态机异常
    static final String EVENT_ID_VERSION_UNSUPPORT_ERROR = "31772";//版本不支持的错误
    static final String EVENT_ID_ERROR_OR_WARN = "31773";//告警或错误
    static final String EVENT_ID_STATUS_UPDATE = "31774";//状态机变化回调时cb埋点

    static final String ACTION_TIMESTAMP = "timestamp";
    static final String ACTION = "action"; //start/callback
    static final String ACTION_IDENTIFIER = "identifier";
    static final String VALUE_START = "start";  //start/callback
    static final String ACTION_USER_SIG = "user_sig";
    static final String ACTION_UCID = "ucid";
    static final String ACTION_ROOMID = "roomId";
    static final String ACTION_ERROR = "error";//错误消息
    static final String ACTION_ERRNO = "errno";//错误code
    static final String ACTION_TIMECONSUMING = "timeConsuming";//耗时
    static final String ACTION_AVAILABLE = "available";
    static final String ACTION_BUNDLENAME = "bundleName";//app名称
    static final String ACTION_BUNDLEIDENTIFIER = "bundleIdentifier";//包名

    /**
     * These are static and shared by the whole process; they hold false and 0 until
     * setRtcReportLongLiveSet gets a non-null bundle.
     */
    private static boolean mVoiceRateEnable = false;
    private static int mVoiceVolumeInterval = 0;
    private static boolean mVoiceVolumeEnable = false;

    /**
     * properties is changed in place and has to be a HashMap, because it is cast to one to go into
     * the bundle; every caller in this class passes one.
     */
    public static void insertEvent(String productKey, String eventId, Map<String, String> properties) {
        String busUnit = VrBase.getStaticData() == null ? "unknown" : VrBase.getStaticData().getScheme();
        properties.put("bu_unit", busUnit);
        properties.put("platform", "app");
        // The main context and its action are tried first, and the in-process context and action
        // are the fallback, so context and action are always chosen as a matching pair.
        Context context = VrBase.getApplicationContext();
        String action = WebViewServer.ACTION;
        if (context == null) {
            context = VrBaseInProcess.getApplicationContext();
            action = WebViewInProcessService.ACTION;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putString("digId", eventId);
        bundle.putSerializable("actions", (HashMap<String, String>) properties);
        intent.putExtras(bundle);
        intent.putExtra("key", 100002);
        // When neither context is available, the event is dropped without any error.
        if (context != null) {
            VrLog.log("broadcast insertEvent: " + Thread.currentThread());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Uses the same context and action choice as insertEvent, but the bundle carries the command's
     * int value, the room id, the raw data and a client time string instead of an event id and a
     * map.
     */
    public static void uploadDataForVrKeepLive(Command command, String roomId, String data) {
        Context context = VrBase.getApplicationContext();
        String action = WebViewServer.ACTION;
        if (context == null) {
            context = VrBaseInProcess.getApplicationContext();
            action = WebViewInProcessService.ACTION;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putInt("command", command.getVal());
        bundle.putString("roomId", roomId);
        bundle.putString("data", data);
        bundle.putString("client_time", TimeUtils.getCurrentTimeFull());
        intent.putExtras(bundle);
        intent.putExtra("key", 100002);
        if (context != null) {
            VrLog.log("broadcast insertEvent: " + Thread.currentThread());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Single path to insertEvent; every report method here goes through it.
     */
    public static void onEvent(String productKey, String eventId, Map<String, String> properties) {
        insertEvent(productKey, eventId, properties);
    }

    /**
     * roomId goes through String.valueOf, so a null room id is recorded as the text "null" rather
     * than left empty.
     */
    public static void onWarnOrError(Context context, String action, String ucid, String roomId, int errno, String error) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        properties.put(ACTION, action);//onError,
        properties.put(ACTION_UCID, ucid);
        properties.put(ACTION_ROOMID, String.valueOf(roomId));
        properties.put(ACTION_ERRNO, String.valueOf(errno));
        properties.put(ACTION_ERROR, error);
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_ERROR_OR_WARN, properties);
    }

    public static void onUniformCallback(Context context, String ucid, String roomId, int errno, String error, String relationshipUserId) {
        // Passes nulls for the four extra fields, so the record carries none of those keys.
        onUniformCallback(context, ucid, roomId, errno, error, relationshipUserId, null, null, null, null);
    }

    /**
     * Optional fields are added only when given: errno when it is not -1, and each string when it
     * is non-null. With errno -1 and only reason set, the record holds the app keys, ucid, roomId
     * and reason.
     */
    public static void onUniformCallback(Context context, String ucid, String roomId,
                                         int errno, String error, String relationshipUserId,
                                         String fromRoute, String toRoute, String reason, String available) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        properties.put(ACTION_UCID, ucid);
        properties.put(ACTION_ROOMID, String.valueOf(roomId));
        if (errno != VALUE_DEFAULT_ERRNO) {
            properties.put(ACTION_ERRNO, String.valueOf(errno));
        }
        if (error != null) {
            properties.put(ACTION_ERROR, error);
        }
        if (relationshipUserId != null) {
            properties.put("relationshipUserId", relationshipUserId);
        }
        if (fromRoute != null) {
            properties.put("fromRoute", fromRoute);
        }
        if (toRoute != null) {
            properties.put("toRoute", toRoute);
        }
        if (reason != null) {
            properties.put("reason", reason);
        }
        if (available != null) {
            properties.put(ACTION_AVAILABLE, available);
        }
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_STATUS_UPDATE, properties);
    }

    public static void onVersionError(Context context, String avVersion, String ucid, String roomId) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        // ucid is wrapped in String.valueOf here, so a null becomes "null"; in onWarnOrError,
        // onUniformCallback and onStatusError a null ucid is stored as a null value.
        properties.put(ACTION_UCID, String.valueOf(ucid));
        properties.put("avLibVersion", avVersion);
        properties.put(ACTION_ROOMID, String.valueOf(roomId));
        // The error is empty.
        properties.put(ACTION_ERRNO, String.valueOf(ErrorCode.KNOTSUPPORTAVVERSION));
        properties.put(ACTION_ERROR, "");
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_VERSION_UNSUPPORT_ERROR, properties);
    }

    /**
     * Reports errno KSTATUSERROR with an empty error, plus position, previousRoomId and curStatus
     * exactly as given.
     */
    public static void onStatusError(Context context, String position, String ucid, String roomId, String previousRoomId, String curStatus) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        properties.put("position", position);
        properties.put(ACTION_UCID, ucid);
        properties.put(ACTION_ROOMID, String.valueOf(roomId));
        properties.put("previousRoomId", String.valueOf(previousRoomId));
        properties.put("curStatus", curStatus);
        properties.put(ACTION_ERRNO, String.valueOf(ErrorCode.KSTATUSERROR));
        properties.put(ACTION_ERROR, "");
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_STATUS_ERROR, properties);
    }

    /**
     * Start and callback records share EVENT_ID_GET_SIGN and are told apart by the action key:
     * start here, callback in onGetSignCallback.
     */
    public static void onGetSignStart(Context context, String ucid, String roomId, long timestamp) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        buildBasicInfo(properties, ucid, roomId);
        properties.put(ACTION, VALUE_START);
        properties.put(ACTION_TIMESTAMP, String.valueOf(timestamp));
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_GET_SIGN, properties);
    }

    public static void onGetSignCallback(Context context, String ucid, String roomId,
                                         String identifier, String userSig,
                                         int errno, String error, long timeConsuming) {
        Map<String, String> properties = new HashMap<>();
        // identifier and userSig are left out when null or empty, unlike the other fields, which
        // are always written.
        if (!TextUtils.isEmpty(identifier)) {
            properties.put(ACTION_IDENTIFIER, identifier);
        }
        if (!TextUtils.isEmpty(userSig)) {
            properties.put(ACTION_USER_SIG, userSig);
        }
        buildBundleInfo(context, properties);
        buildBasicInfo(properties, ucid, roomId);
        buildAdvanceInfo(properties, errno, error, timeConsuming);
        properties.put(ACTION, VALUE_CALLBACK);
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_GET_SIGN, properties);
    }

    /**
     * Same shape as onGetSignStart but under EVENT_ID_ENTER_ROOM; the matching callback takes its
     * action value from the caller.
     */
    public static void onEnterRoomStart(Context context, String ucid, String roomId, long timestamp) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        buildBasicInfo(properties, ucid, roomId);
        properties.put(ACTION, VALUE_START);
        properties.put(ACTION_TIMESTAMP, String.valueOf(timestamp));
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_ENTER_ROOM, properties);
    }

    public static void onEnterRoomCallback(Context context, String action, String ucid, String roomId, int errno, String error, long timeConsuming) {
        Map<String, String> properties = new HashMap<>();
        buildBundleInfo(context, properties);
        buildBasicInfo(properties, ucid, roomId);
        buildAdvanceInfo(properties, errno, error, timeConsuming);
        properties.put(ACTION, action);
        DigUtil.onEvent(PID_IM_APP, EVENT_ID_ENTER_ROOM, properties);
    }

    /**
     * A null context adds no app keys, and the record is still sent without them. Otherwise this
     * adds the package name and the app label reported by the package manager.
     */
    private static void buildBundleInfo(Context context, Map<String, String> properties) {
        if (null == context) {
            return;
        }
        ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
        properties.put(ACTION_BUNDLEIDENTIFIER, appInfo.packageName);
        properties.put(ACTION_BUNDLENAME, (String) context.getApplicationContext().getPackageManager().getApplicationLabel(appInfo));
    }

    /**
     * Stores roomId as given, so a null stays a null map value rather than the text "null" that
     * other methods produce.
     */
    private static void buildBasicInfo(Map<String, String> properties, String ucid, String roomId) {
        properties.put(ACTION_UCID, ucid);
        properties.put(ACTION_ROOMID, roomId);
    }

    /**
     * Always writes all three keys, including errno when it equals VALUE_DEFAULT_ERRNO.
     */
    private static void buildAdvanceInfo(Map<String, String> properties, int errno, String error, long timeConsuming) {
        properties.put(ACTION_ERRNO, String.valueOf(errno));
        properties.put(ACTION_ERROR, error);
        properties.put(ACTION_TIMECONSUMING, String.valueOf(timeConsuming));
    }

    /**
     * A null bundle keeps the current values; a non-null bundle that lacks a key resets that
     * setting to false or 0, the Bundle getters' defaults.
     */
    public static void setRtcReportLongLiveSet(Bundle value) {
        if (value != null) {
            mVoiceRateEnable = value.getBoolean("VoiceRateEnable");
            mVoiceVolumeInterval = value.getInt("VoiceVolumeInterval");
            mVoiceVolumeEnable = value.getBoolean("VoiceVolumeEnable");
        }
    }

    /**
     * The getters return the last values stored by setRtcReportLongLiveSet.
     */
    public static boolean isVoiceRateEnable() {
        return mVoiceRateEnable;
    }

    public static int getVoiceVolumeInterval() {
        return mVoiceVolumeInterval;
    }

    public static boolean isVoiceVolumeEnable() {
        return mVoiceVolumeEnable;
    }
}
