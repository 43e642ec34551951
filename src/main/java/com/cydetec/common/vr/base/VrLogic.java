/*
 * Classifies a bridge URL by the action name it contains: a static table maps names to one of two
 * activity tags, and anything unmatched counts as service. checkUrlForceClose does the lookup, and
 * each is...ProcessIt predicate compares its result with one tag. Only login maps to
 * ActivityForResult; every other listed name maps to ActivityAutoClose.
 */
package com.cydetec.common.vr.base;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VrLogic {
    private static final String ACTIVITY_FOR_RESULT_TAG = "ActivityForResult";
    private static final String ACTIVITY_AUTO_CLOSE_TAG = "ActivityAutoClose";
    private static final String SERVICE_TAG = "service";

    /**
     * Filled once in the static block and only read after that; a repeated name would overwrite
     * its earlier tag.
     */
    private static Map<String, String> sCheckUrlForceCloseMap = new HashMap<String, String>();

    static {
        addCheckIn("LJVRNotifyVRBusinessType", ACTIVITY_AUTO_CLOSE_TAG);
        // 断开频道
        addCheckIn("LJIMQuitRoom", ACTIVITY_AUTO_CLOSE_TAG);
        //录音监听
        addCheckIn("setLJIMGlobalCallback", ACTIVITY_AUTO_CLOSE_TAG);
        //创建频道，加入频道
        addCheckIn("LJIMCreateRoom", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("LJIMJoinRoom", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("getLJIMMicStatus", ACTIVITY_AUTO_CLOSE_TAG);
        //音频流变化回调
        addCheckIn("userVoiceVolumeCallback", ACTIVITY_AUTO_CLOSE_TAG);
        //开启/关闭麦克风
        addCheckIn("LJIMEnableMic", ACTIVITY_AUTO_CLOSE_TAG);


        //关闭页面
        addCheckIn("setLJClosePageCommand", ACTIVITY_AUTO_CLOSE_TAG);
        //登录
        addCheckIn("login", ACTIVITY_FOR_RESULT_TAG);

        //开启关闭麦克风
        addCheckIn("enableMic", ACTIVITY_AUTO_CLOSE_TAG);
        //开启关闭扬声器
        addCheckIn("enableSpeaker", ACTIVITY_AUTO_CLOSE_TAG);
        //获取当前的麦克风状态
        addCheckIn("getMicState", ACTIVITY_AUTO_CLOSE_TAG);
        //设置通话网络状态
        addCheckIn("setLJIMNetworkQuality", ACTIVITY_AUTO_CLOSE_TAG);
        //设置通话统计信息
        addCheckIn("setLJIMStatistics", ACTIVITY_AUTO_CLOSE_TAG);
        //通话空闲
        addCheckIn("isIdleState", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("getLJIMVoiceIsConnected", ACTIVITY_AUTO_CLOSE_TAG);
        //是否在扬声器模式
        addCheckIn("isSpeakerMode", ACTIVITY_AUTO_CLOSE_TAG);




    }

    private static void addCheckIn(String action, String tag) {
        sCheckUrlForceCloseMap.put(action, tag);
    }

    /**
     * @param url 待检查的地址
     * @return tag
     */
    public static String checkUrlForceClose(String url) {
        // Matching is by plain substring, so any URL containing login, such as one with loginPage,
        // gets ActivityForResult. HashMap order is unspecified, so when a URL contains several
        // names the tag depends on iteration order, which changes the answer only when login and
        // another name both appear. Example: a URL containing LJIMQuitRoom gives
        // ActivityAutoClose; an empty or unmatched URL gives service.
        if (!TextUtils.isEmpty(url)) {
            Iterator<String> iterator = sCheckUrlForceCloseMap.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (url.contains(next)) {
                    return sCheckUrlForceCloseMap.get(next);
                }
            }
        }
        return SERVICE_TAG;
    }

    /**
     * An empty URL counts as service here and returns true, unlike the two activity checks, which
     * return false.
     */
    public static boolean isServiceProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isServiceProcess url is null !");
            return true;
        }
        String isForceType = checkUrlForceClose(url);
        return TextUtils.equals(isForceType, SERVICE_TAG);
    }

    /**
     * True only when checkUrlForceClose finds the login action.
     */
    public static boolean isActivityProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isActivityProcessIt url is null !");
            return false;
        }
        String isForceType = checkUrlForceClose(url);
        return TextUtils.equals(isForceType, ACTIVITY_FOR_RESULT_TAG);
    }

    public static boolean isActivityAutoCloseProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isActivityAutoCloseProcessIt url is null !");
            return false;
        }
        String isForceType = checkUrlForceClose(url);
        return TextUtils.equals(isForceType, ACTIVITY_AUTO_CLOSE_TAG);
    }
}
