/*
 * Holds process-wide static state for calling the SDK startup configuration endpoint: a cached
 * user-agent, the app scheme, the debug flag and an SdkApi instance created by HttpManager.
 * initCheck fills these lazily, preferring the in-process static data from VrBaseInProcess and
 * falling back to VrBase. It must run before SDK_API is used, and fetchConfig calls it first.
 * fetchConfig signs its query values with RtcSignUtils, issues the call through SdkApi and hands
 * the Observable to doRequest, which runs it on the IO scheduler and reports to a RequestCallBack
 * on the Android main thread.
 */
package com.cydetec.common.vr.net.api.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.Logg;
import com.cydetec.common.vr.rtc.net.RtcSignUtils;
import com.cydetec.common.vr.rtc.net.api.HttpManager;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.Tools;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApiRequest {
    private final static String TAG = "ApiRequest";

    /**
     * Set once by initCheck from getUserAgent and then kept for the life of the process; getUA
     * returns null until initCheck has run.
     */
    private static String UA;
    /**
     * Resolved again on each initCheck while it is empty, so an empty scheme caused by missing
     * static data is retried on the next call rather than kept.
     */
    private static String APP_SCHEME;
    /**
     * Key under which a debug base URL override is read from cross-process preferences when VrBase
     * reports debug mode.
     */
    private final static String URL_DEBUG = "urlDebug";

    /**
     * Created on the first initCheck only; later changes to the debug flag or to the stored
     * override URL do not rebuild it.
     */
    private static SdkApi SDK_API;
    /**
     * Recomputed on every initCheck, taking the in-process flag when VrBaseInProcess is
     * initialised and VrBase's flag otherwise.
     */
    private static Boolean DEBUG;

    private final static String OS_PLATFORM = "android";

    /**
     * Evaluated once at class load from the device release and model; every value setWsUA stores
     * starts with this string.
     */
    private static String defaultWebViewUaBase = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
            + " Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0"
            + " Chrome/91.0.4472.134 Mobile Safari/537.36/";
    public static String getDefaultWebViewUaBase() {
        return defaultWebViewUaBase;
    }

    private static String wsUA = "";

    // 参数info未使用，UA由getFixUa()生成并缓存在wsUA中
    private static String getUserAgent(StaticData info) {
        // Because setWsUA always prepends the non-empty base, wsUA is non-empty after the first
        // call, so getFixUa runs only once unless setWsUA is called again.
        if (TextUtils.isEmpty(wsUA)) {
            setWsUA(getFixUa());
        }
        return wsUA;
    }

    /**
     * 在UA里扩展了：scheme、应用版本、内存和屏幕信息等
     */
    public static String getFixUa(){
        // In-process static data takes priority over VrBase's; if both are null nothing is
        // appended and the result is an empty string.
        StaticData staticData = null;
        if (VrBaseInProcess.getStaticDataStrData() != null){
            staticData = VrBaseInProcess.getStaticDataStrData();
        }
        else{
            staticData = VrBase.getStaticData();
        }

        StringBuffer sb = new StringBuffer();
        // With scheme s and version v the result reads "s/v supportCache realsee(M,W*H) vrrtc-1
        // multiprocess ", with no space before the device block and a trailing space at the end.
        if (staticData != null){
            sb.append(staticData.getScheme());
            sb.append("/");
            sb.append(staticData.getAppVersion());
            sb.append(" ");
            sb.append("supportCache");

            sb.append(" ");
            sb.append("realsee");
            // 补充上传内存和屏幕信息
            sb.append(getExtendDeviceInfor());
            sb.append(" ");
            sb.append("vrrtc-1");

            sb.append(" ");
            sb.append("multiprocess ");
        }

        return sb.toString();
    }

    /**
     * Returns "(memory,width*height)" from MemoryUtils and Tools, or an empty string when no
     * context is available; unlike getFixUa it prefers VrBase's context over VrBaseInProcess's.
     */
    private static String getExtendDeviceInfor(){

        Context context = null;
        StringBuffer sb = new StringBuffer();
        if (VrBase.getApplicationContext() != null){
            context = VrBase.getApplicationContext();
        }
        else{
            context = VrBaseInProcess.getApplicationContext();
        }

        if (context != null){
            sb.append("(");
            sb.append(MemoryUtils.getSystemTotalMemorySize(context));
            sb.append(",");
            sb.append(Tools.screenWidth(context));
            sb.append("*");
            sb.append(Tools.screenHeight(context));
            sb.append(")");
        }
        return sb.toString();
    }

    public static String getWsUA() {
        return wsUA;
    }

    /**
     * Stores the base plus libUa, so callers pass only the suffix; getUserAgent passes the result
     * of getFixUa.
     */
    public static void setWsUA(String libUa) {
        wsUA = defaultWebViewUaBase + libUa;
    }

    public static String getUA() {
        return UA;
    }

    private static String getAppScheme(StaticData info) {
        return info != null ? info.getScheme() : "";
    }

    /**
     * Only DEBUG changes on repeated calls: UA, APP_SCHEME and SDK_API are filled only while empty
     * or null.
     */
    public static void initCheck(){
        DEBUG = VrBaseInProcess.isInit() ? VrBaseInProcess.isDebug() : VrBase.isDebug();

        if (TextUtils.isEmpty(UA)){
            if (VrBaseInProcess.getStaticDataStrData() != null){
                // getUserAgent ignores its argument, so both branches yield the same cached wsUA.
                UA = getUserAgent(VrBaseInProcess.getStaticDataStrData());
            }
            else{
                UA = getUserAgent(VrBase.getStaticData());
            }
        }

        if (TextUtils.isEmpty(APP_SCHEME)){
            if (VrBaseInProcess.getStaticDataStrData() != null){
                APP_SCHEME = getAppScheme(VrBaseInProcess.getStaticDataStrData());
            }
            else{
                APP_SCHEME = getAppScheme(VrBase.getStaticData());
            }
        }

        if (SDK_API == null){
            // This branch is chosen by VrBase.isDebug() alone, not by DEBUG; in debug, a URL
            // stored under urlDebug replaces the default base, which is still used when nothing is
            // stored.
            if (!VrBase.isDebug()){
                SDK_API = HttpManager.getInstance().createApi(RtcUri.getInitUriBase(DEBUG), DEBUG, SdkApi.class);
            }
            else{
                SDK_API = HttpManager.getInstance().createApi((String) SPCrossingProcessUtil.get(URL_DEBUG,
                        RtcUri.getInitUriBase(DEBUG)), DEBUG, SdkApi.class);
            }

        }
    }

    // 启动时拉取SDK配置（服务器地址）
    public static void fetchConfig(RequestCallBack<SdkConfig> callBack) {
        initCheck();
        // These values feed only the signature; the same values are passed again to
        // SdkApi.fetchConfig below, so the two sets must stay in step.
        Map<String, Object> params = new HashMap<>();
        params.put("app_scheme", APP_SCHEME);
        params.put("vrsdk_version", "10020");
        params.put("os_platform", OS_PLATFORM);

        // The path and method are part of what is signed, so they have to agree with the request
        // that SdkApi.fetchConfig sends.
        String rtcSignHeader = RtcSignUtils.getAuthorization(VrBase.getAppId(),
                params,
                "/sdk/startup/cold.json",
                "GET");

        Observable<SdkConfig> observable = SDK_API.fetchConfig(
                UA,
                rtcSignHeader,
                APP_SCHEME,
                "10020",
                OS_PLATFORM,
                VrBase.getAppId());

        doRequest(observable, callBack);
    }

    /**
     * Subscribes on the IO scheduler and observes on the main thread, so both callbacks run on the
     * Android main thread; with a null callBack the request still runs and its result is dropped.
     */
    private static <T> void doRequest(Observable<T> observable, final RequestCallBack<T> callBack) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (callBack != null) {
                            callBack.onSuccess(t);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logs only the message, which can be null for some throwables, before
                        // passing the throwable on.
                        Logg.e(TAG, throwable.getMessage());
                        if (callBack != null) {
                            callBack.onFail(throwable);
                        }
                    }
                });
    }

    /**
     * Implemented by callers of fetchConfig; doRequest invokes its methods on the Android main
     * thread.
     */
    public interface RequestCallBack<T> {
        void onSuccess(T t);

        void onFail(Throwable e);
    }
}
