/*
 * Holds the SDK's static state and launches the VR page. init stores the callback and the
 * application context, then _init binds the shared VrClient to a new VrServer and sends the debug
 * flag, context, app id and app secret as named messages. openVr reads its settings from an
 * RsVrEntity and lets query parameters in the VR URL override the cover, logo and loading type. It
 * then starts VrWebviewActivity with every setting as an intent extra, retrying _init first if the
 * last attempt failed. When the caller is an Activity and a target view is given, the launch also
 * carries that view's bounds and turns off the window transition.
 */
package com.calroto.android.vrsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;
import com.cydetec.common.vr.webview.VrWebviewActivity;

/**
 * RSVR
 */
public class RsVrSdk {

    /**
     * One client is shared by every method, and each call to _init re-binds it to a fresh VrServer
     * before sending messages.
     */
    private static VrClient sVrClient = new VrClient();

    /**
     * The application context is stored rather than the caller's context, so this static field
     * never keeps an Activity alive.
     */
    private static Context sContext;
    private static boolean sIsDebug;
    /**
     * _init sets this to true before sending and resets it to false if any step throws; openVr
     * checks it to decide whether to retry.
     */
    private static boolean sIsInited;
    private static RsVrCallBack sCallBack;

    private RsVrSdk() {}

    /**
     * 设置debug模式
     */
    public static void setDebug(boolean isDebug) {
        // The flag reaches the bridge only through the "set_debug" message in _init. Calling this
        // after init updates VrLog and isDebug(), but not the value already sent.
        sIsDebug = isDebug;
        VrLog.setIsDebug(isDebug);
    }

    /**
     * 判断debug模式
     */
    public static boolean isDebug() {
        return sIsDebug;
    }

    /**
     * 初始化 | initialise the parameter
     */
    public static void init(Context context, RsVrCallBack callBack) {
        // The callback must be stored before _init, which reads appInfo() from it. A null callback
        // makes _init throw inside its try block, which leaves sIsInited false.
        sCallBack = callBack;
        // A null context fails here with a NullPointerException before any state is marked as
        // initialised.
        sContext = context.getApplicationContext();
        /** 初始化 */
        _init();
    }

    /**
     * 是否是VR进程
     */
    private static boolean isVrProcess(Context context) {
        if (context == null) {
            return false;
        }
        return ProcessUtils.isVrProcess(context);
    }

    /**
     * Unlike _init, this first sets up the VR base library for the VR process and never sends the
     * "init" context message.
     */
    private static void initVrProcess(Context context) {
        // 初始化VR依赖库
        InitSdk.initVrBaseInProcess(context, sIsDebug);
        // 绑定桥梁
        VrServer vrServer = new VrServer();
        sVrClient.bind(vrServer);

        sVrClient.send("set_debug", sIsDebug);
        sVrClient.send("init_app_id", sCallBack.appInfo().appId());
        sVrClient.send("init_app_secret", sCallBack.appInfo().appSecret());
    }

    /**
     * Returns null until init has run.
     */
    static Context getContext() {
        return sContext;
    }

    /**
     * 初始化
     */
    private static void _init() {
        // This is set before the sends so that a failure part way through can clear it in the
        // catch block.
        sIsInited = true;
        try {
            // 绑定桥梁
            VrServer vrServer = new VrServer();
            sVrClient.bind(vrServer);

            sVrClient.send("set_debug", sIsDebug);
            sVrClient.send("init", sContext);
            sVrClient.send("init_app_id", sCallBack.appInfo().appId());
            sVrClient.send("init_app_secret", sCallBack.appInfo().appSecret());
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the attempt as failed so the next openVr call runs _init again.
            sIsInited = false;
        }
    }

    static RsVrCallBack getCallBack() {
        return sCallBack;
    }

    /**
     * Throws a NullPointerException if init never stored a callback.
     */
    static String getWxShareKey() {
        return sCallBack.appInfo().wxShareKey();
    }

    /**
     * 打开vr
     */
    public static void openVr(Context context, RsVrEntity vrEntity) {
        String vrUrl = vrEntity.getVrUrl();
        String defaultCoverUrl = vrEntity.getCoverUrl();
        String defaultLogoImg = vrEntity.getLogoUrl();

        int orientation = vrEntity.getOrientation();
        // The orientation is stored globally in VrBase here and also passed as an intent extra
        // later.
        VrBase.setConfigOrientation(orientation);
        View targetView = vrEntity.getTargetView();


        boolean showDefaultCover = vrEntity.isShowDefaultCover();
        boolean hideLoadingProgress = vrEntity.isHideLoadingProgress();

        boolean hideStatusBar = vrEntity.isHideStatusBar();
        boolean swallowKeyBack = vrEntity.isSwallowKeyBack();

        RsLoadingType loadingType = vrEntity.getLoadingType();

//将vr的scheme拼接的一堆配置参数全部兼容到参数里面来
        try {
            // Query values replace the entity's values only when they are non-empty. For example,
            // "...?coverUrl=a.jpg" replaces the cover URL, and loadingType is replaced only when
            // convert returns non-null. Any exception, such as from a null URL, keeps all the
            // entity values.
            Uri uri = Uri.parse(vrUrl);
            String coverUrlFromScheme = uri.getQueryParameter("coverUrl");
            if (!TextUtils.isEmpty(coverUrlFromScheme)) {
                defaultCoverUrl = coverUrlFromScheme;
            }

            String logoUrlFromScheme = uri.getQueryParameter("logoUrl");
            if (!TextUtils.isEmpty(logoUrlFromScheme)) {
                defaultLogoImg = logoUrlFromScheme;
            }

            String loadingTypeString = uri.getQueryParameter("loadingType");
            if (!TextUtils.isEmpty(loadingTypeString)) {
                RsLoadingType parseLoadingType = RsLoadingType.convert(loadingTypeString);
                if (parseLoadingType != null) {
                    loadingType = parseLoadingType;
                }
            }

        } catch (Exception e) {}

        openVr(context, vrUrl, defaultCoverUrl, defaultLogoImg, loadingType, showDefaultCover, hideLoadingProgress, targetView, orientation, hideStatusBar, swallowKeyBack);
    }

    private static void openVr(Context context, String vrUrl, String defaultCoverUrl, String logoUrl,
                               RsLoadingType loadingType, boolean showDefaultCover, boolean hideLoadingProgress, View targetView, int orientation
            , boolean hideStatusBar, boolean swallowKeyBack) {

        // This retries initialisation when the first attempt failed or init was never called; it
        // still needs a callback to have been stored.
        if (!sIsInited) {
            _init();
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra("key_url", vrUrl);
        intent.putExtra("cover_url", defaultCoverUrl);
        // The loading type is sent as the string form of its int value and is left out when null.
        if (loadingType != null)
            intent.putExtra("loading_type", "" + loadingType.getVal());
        // The logo extra is added only when non-empty, while the cover extra is always added and
        // may be null.
        if (!TextUtils.isEmpty(logoUrl))
            intent.putExtra("logo_url", logoUrl);
        intent.putExtra("show_default_cover", showDefaultCover);
        intent.putExtra("hide_loading_progress", hideLoadingProgress);
        intent.putExtra("orientation", orientation);
        intent.putExtra("hide_status_bar", hideStatusBar);
        intent.putExtra("swallow_key_back", swallowKeyBack);
        // The bounds-carrying launch needs both an Activity context and a view; otherwise the
        // activity is started directly from the given context.
        if (context instanceof Activity && targetView != null) {
            prepareIntent((Activity) context, targetView, intent);
        } else {
            context.startActivity(intent);
        }
    }

    private static void prepareIntent(Activity activity, View targetView, Intent intent) {
        if (targetView == null) {
            return;
        }

        Rect bounds = new Rect();
        // This fills the rectangle with the visible part of the view in global coordinates, and
        // the Intent then carries it as its source bounds.
        targetView.getGlobalVisibleRect(bounds);

        // Fill Intent with various required bits
        intent.setSourceBounds(bounds);

        // Only a GyroscopeImageView adds its current X and Y offsets to the launch.
        if (targetView instanceof GyroscopeImageView) {
            GyroscopeImageView imageView = (GyroscopeImageView) targetView;
            intent.putExtra("OFFSET_X", imageView.getOffsetX());
            intent.putExtra("OFFSET_Y", imageView.getOffsetY());
        }

        activity.startActivity(intent);
        // Passing 0, 0 turns off the default window animation for this start.
        activity.overridePendingTransition(0, 0);
    }

    private static void setVrWebViewCache(String vrWebViewCache) {
        VrBase.setVrWebViewCache(vrWebViewCache);
    }
}
