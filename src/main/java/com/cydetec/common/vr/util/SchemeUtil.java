/*
 * Holds string constants for the bridge between web pages and native code: route paths such as
 * "/openWebView", host names, query-parameter keys and permission prompt text. It also has one
 * helper, changeTargetBridge, which moves a bridge URI onto a new path. The helper keeps the
 * scheme and host of the source URI, puts the given path in place of the old one, copies each
 * query parameter name across, and then appends extra pairs from a map.
 */
package com.cydetec.common.vr.util;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * scheme常量
 */

public class SchemeUtil {
    /**
     * Some of these values start with a slash and can be appended directly after a host by
     * changeTargetBridge; others, like this one, have no slash.
     */
    public static final String SCHEME_HOST_LJVRNotifyVRBusinessType = "LJVRNotifyVRBusinessType";
    public static final String SCHEME_HOST_UserNetworkQualityCallback = "/weakNetwork";
    public static final String SCHEME_HOST_UserVoiceVolumeCallback = "/userVolumes";
    public static final String SCHEME_HOST_UserStatisticsCallback = "setLJIMStatistics";
    public static final String SCHEME_HOST_LJIMCreateRoom = "/join";
    public static final String SCHEME_HOST_LJIMQuitRoom = "/quit";
    public static final String SCHEME_HOST_LJIMEnableMic = "/toggleMicro";
    public static final String SCHEME_HOST_GetLJIMMicStatus = "/getMicStatus";
    public static final String SCHEME_HOST_RequestLogin = "actionlogin";
    public static final String SCHEME_HOST_IsEstablishedState = "getLJIMVoiceIsConnected";
    public static final String SCHEME_HOST_SetLJClosePageCommand = "setLJClosePageCommand";
    public static final String SCHEME_HOST_ADD_LEAVE_ACTION = "/addLeaveAction";
    public static final String SCHEME_HOST_IsSpeakerMode = "isSpeakerMode";
    public static final String SCHEME_HOST_IsIdleState = "isIdleState";
    public static final String SCHEME_HOST_EnableMic = "enableMic";
    public static final String SCHEME_HOST_EnableSpeaker = "enableSpeaker";
    public static final String SCHEME_HOST_GetMicState = "getMicState";


    /**
     * A complete URI with scheme, host and path, unlike the route fragments around it.
     */
    public static final String SCHEME_REQUEST_LOGIN = "lianjiabeike://login/main";


    //H5通知原生的方法名,即＂请求＂; 对应方法名后边是native端执行的＂响应＂逻辑
    public static final String SCHEME_COMMON_OPEN_WEBVIEW = "/openWebView";
    public static final String SCHEME_COMMON_CLOSE_WEBVIEW = "/closeWebView";
    public static final String SCHEME_COMMON_CLOSE_RESTART = "/closeAndRestartWeb"; //关闭并重启
    public static final String SCHEME_COMMON_CLOSE_LOADING = "/closeLoading"; //关闭loading框
    public static final String SCHEME_COMMON_CHANGE_WEB_WINDOW_STATE = "/changeWebWindowState";//更改webWindow界面，离开/入场/已离开
    public static final String SCHEME_COMMON_GO_BACK = "/goBack";
    public static final String SCHEME_COMMON_REQ_PERMISSION = "/requestPermission";
    public static final String SCHEME_COMMON_PRELOAD = "/preload";
    public static final String SCHEME_COMMON_GET_PAYLOAD = "/getExtData";
    public static final String SCHEME_COMMON_ACTION_ROUTER = "/actionRouter";
    public static final String SCHEME_COMMON_LOAD_PROGRESS = "/loadProgress";
    public static final String SCHEME_COMMON_LISTEN_WEBVIEW_ERROR = "/webViewError";
    public static final String SCHEME_COMMON_LISTEN_WEBVIEW_STATE = "/webViewState";
    public static final String SCHEME_COMMON_WS_CONNECTION_ID = "/wsConnectionId";
    public static final String SCHEME_COMMON_ACTION_LOGIN = "/login";
    public static final String SCHEME_COMMON_ACTION_SHARE = "/actionShare"; //向外部分享
    public static final String SCHEME_COMMON_ACTION_NET_STATE = "/netState";
    public static final String SCHEME_COMMON_WEB_READY = "/webReady";
    public static final String SCHEME_COMMON_MEMORY_TOTAL = "/memoryTotal";
    public static final String SCHEME_COMMON_MEMORY_NOW = "/memoryNow";
    public static final String SCHEME_COMMON_GET_APPID = "/getAppId";
    public static final String SCHEME_COMMON_COPY_STRING = "/copyString";
    public static final String SCHEME_COMMON_RESTART_HISTORY = "/restartHistoryUrl";
    public static final String SCHEME_COMMON_KEEP_SCREEN_LIGHT = "/keepScreenLight";
    public static final String SCHEME_COMMON_SET_ORIENTATION = "/setOrientation"; //设置横竖屏幕
    public static final String SCHEME_COMMON_CUSTOMER_SERVICES = "/customerServices";
    public static final String SCHEME_COMMON_SHOCK = "/shock";
    public static final String SCHEME_COMMON_IS_PORTRAIT = "/isPortrait";
    public static final String SCHEME_COMMON_WEBVIEW_MINIMIZE = "/minimize";
    public static final String SCHEME_COMMON_GET_WEBVIEW_STATE = "/getWebViewState";
    public static final String SCHEME_COMMON_SAVE_IMAGE_TO_ALBUM = "/saveImage2Album";
    public static final String SCHEME_COMMON_GET_USER_INFO = "/getUserInfo";
    public static final String SCHEME_COMMON_GET_DEVICE_INFO = "/getDeviceInfo";
    public static final String SCHEME_COMMON_GET_BANGS_HEIGHT = "/getBangsHeight";
    public static final String SCHEME_COMMON_DETECT_MICRO = "/detectMicro";
    public static final String SCHEME_COMMON_SYSTEM_VOLUME = "/getSystemVolume";
    public static final String SCHEME_COMMON_VOICE_VOLUME = "/getVoiceVolume";
    public static final String SCHEME_COMMON_RING_VOLUME = "/getRingVolume";
    public static final String SCHEME_COMMON_MUSIC_VOLUME = "/getMusicVolume";
    public static final String SCHEME_COMMON_ALARM_VOLUME = "/getAlarmVolume";
    public static final String SCHEME_COMMON_SYSTEM_MAX_VOLUME = "/getSystemMaxVolume";
    public static final String SCHEME_COMMON_VOICE_MAX_VOLUME = "/getVoiceMaxVolume";
    public static final String SCHEME_COMMON_RING_MAX_VOLUME = "/getRingMaxVolume";
    public static final String SCHEME_COMMON_MUSIC_MAX_VOLUME = "/getMusicMaxVolume";
    public static final String SCHEME_COMMON_ALARM_MAX_VOLUME = "/getAlarmMaxVolume";

    //host & param
    public static final String HOST_COMMON = "common";
    /**
     * Host names, grouped with the query-parameter key names that follow.
     */
    public static final String HOST_LIVE = "live";
    public static final String PARAM_PARAM = "param";
    public static final String PARAM_PERMISSION = "permission";
    public static final String PARAM_PERMISSION_TEXT = "des";
    public static final String PARAM_PERMISSION_TITLE = "title";
    /**
     * Text shown to users, stored here next to the keys that carry a permission's description and
     * title.
     */
    public static final String DES_PERMISSION_AUDIO_RECORD = "为保证您的应用能正常使用录音功能，请前往设置—应用—权限管理中开启录音权限";
    public static final String TIP_PERMISSION_AUDIO_RECORD = "录音未授权";
    /**
     * 以原url的scheme和host拼接目标路径，并带上原url的参数及追加的参数
     * @param originUrl url形式的参数
     * @param targetSchemeUrl scheme 目标url 形式的参数
     * @param params 追加的参数
     */
    public static String changeTargetBridge(Uri originUrl, String targetSchemeUrl, Map<String, String> params){

        // A null origin yields an empty string, never null, so callers can use the result without
        // a null check.
        if(originUrl == null){
            return "";
        }

        String targetBridge = originUrl.getScheme() + "://" + originUrl.getHost() + targetSchemeUrl;

        //先依次获取key
        Set<String> keySet = originUrl.getQueryParameterNames();

        Uri.Builder builder = Uri.parse(targetBridge).buildUpon();
        for(String key : keySet){
            //这里获取对应的参数
            String value = originUrl.getQueryParameter(key);
            //加入到新的url中
            builder.appendQueryParameter(key, value);
        }

        //追加新的key value
        if(params != null){
            // Extra pairs are appended after the copied ones and never replace them. Origin "?a=1"
            // with params {a=2} gives "?a=1&a=2", and the order of the extras follows the map's
            // iteration order.
            Set<String> oldKey = params.keySet();
            Iterator it = oldKey.iterator();
            while(it.hasNext()){
                String key = (String) it.next();
                String value = params.get(key);
                builder.appendQueryParameter(key, value);
            }
        }

        return builder.build().toString();
    }


}
