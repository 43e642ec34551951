/*
 * Sets up the SDK in two ways. initVrWebViewActivity prepares the host process: it registers an
 * RTC implementation, initializes and configures LiveManager, installs activity lifecycle
 * callbacks, and only then initializes VrBase. initVrBaseInProcess sets up VrBaseInProcess, but
 * only inside the VR process. Both install a listener from getUpListener that reopens
 * VrWebviewActivity, and they differ only in which context starts it. The static context and debug
 * flag set in initVrWebViewActivity are read by the later steps, and the scheme helpers fall back
 * to an empty scheme when VrBase has no StaticData.
 */
package com.cydetec.common.vr.init;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydetec.common.vr.VrActivityLifecycleCallbacks;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.InfoListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.rtc.Constants;
import com.cydetec.common.vr.rtc.LiveManager;
import com.cydetec.common.vr.rtc.SdkInterface;
import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.cydetec.common.vr.webview.VrWebviewActivity;

/**
 * SDK 的初始化方法
 * 由于支持2个版本（麻雀虽小,五脏俱全） 拆分出2个
 * 1. VrWebviewActivity 开箱即用的版本
 * 2. VrBase            定制版本，需要模仿写出 VrWebviewActivity 的功能
 */
public class InitSdk {
    /**
     * 全局用到的 Context
     */
    public static Context mApplicationContext;

    /**
     * 是否为测试环境
     */
    public static boolean sIsDebug;
    /**
     * Public action names; nothing in this class sends or receives them.
     */
    public static final String VR_ON_CLOSE_ACTION = "com.rs.vr.on_close_activity";
    public static final String VR_CLOSE_ACTION = "com.rs.vr.close_activity";
    public static final String VR_RTC_ENTER_ROOM_ACTION = "com.rs.vr.rtc.enter_room";
    public static final String VR_RTC_QUIT_ROOM_ACTION = "com.rs.vr.rtc.quit_room";

    /**
     * H5容器基础库初始化方法
     */
    public static void initVrWebViewActivity(final VrJsBridgeCallBack mVrJsBridgeCallBack, Context context, boolean isDebug, SdkInterface sdkInterface) {
        // Stored as passed, not converted to the application context; getApplicationContext
        // returns this same object, and initVrBase receives it.
        mApplicationContext = context;

        // 注册 RTC 的实现
        if (sdkInterface != null) {
            // With a null implementation nothing is registered, and initialization carries on
            // regardless.
            LiveManager.getInstance().registerSdkInterface(Constants.AVVERSION_TENCENT_TRTC, sdkInterface);
        }

        // Must be set before RtcParam and initVrBase, because both read sIsDebug.
        sIsDebug = isDebug;

        // 建议初始化一次
        LiveManager.getInstance().initApp(mApplicationContext);

        RtcParam param = new RtcParam();
        // 如果不是debug使用正式环境，开发环境。
        param.isDebugEnv = sIsDebug;
        // Fixed here; only the debug flag varies between calls.
        param.isOverseas = false;
        LiveManager.getInstance().setRtcIMParam(param);
        // 直到这一步 RTC 基础库初始化完成 ....
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new VrActivityLifecycleCallbacks());

        // 这里需要对 VrBase 初始化.(大部分的回调都通过这里设置)
        initVrBase(mApplicationContext, mVrJsBridgeCallBack);
    }

    /**
     * 获取到全局的 Context
     */
    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * 初始化VrBase
     */
    private static void initVrBase(Context context, final VrJsBridgeCallBack jsBridgeCallBack) {
        // When StaticData is null, no scheme is passed to VrBase.
        StaticData staticData = getStaticData();
        if (staticData != null) {
            VrBase.setScheme(staticData.getScheme());
        }
        VrBase.setDebug(sIsDebug);
        VrBase.init(context, jsBridgeCallBack);
        // false makes the reopen listener start VrWebviewActivity with InitSdk's context.
        VrBase.setInfoListener(getUpListener(false));
    }

    /**
     * 获取到 scheme
     *
     * @return 默认初始化的scheme, 只用来做 JSbridge 响应
     */
    public static String scheme() {
        StaticData staticData = getStaticData();
        if (staticData != null) {
            return staticData.getScheme();
        }
        // With no StaticData the scheme is empty, and hasUaPrefix then matches against "null"
        // instead.
        return "";
    }

    /**
     * 获取到基础库获取一些静态方法
     *
     * @return 静态方法
     */
    public static StaticData getStaticData() {
        return VrBase.getStaticData();
    }

    /**
     * 判断uri url 是否支持处理
     *
     * @param uri 判断uri url 是否支持处理
     * @return true 支持
     */
    public static boolean hasUaPrefix(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return false;
        }
        String ua = scheme();
        // An empty configured scheme is replaced by the literal "null", so only URI schemes
        // containing that text pass.
        String currentUa = TextUtils.isEmpty(ua) ? "null" : ua;
        // This is a substring test, not equality: with the configured scheme "abc", a URI whose
        // scheme is "abcvr" also returns true.
        return uri.getScheme().contains(currentUa);
    }

    /**
     * 退出登陆的话，SDK需要做一些清理
     */
    public static void logout() {
        //退出登陆清除VR的悬浮窗
        if (FloatViewManager.getInstance().isShowSmallWindow()) {
            // Reached only while the small window is shown; the taken view is logged out first,
            // then the window is dismissed and released. Otherwise logout clears nothing.
            VrView view = FloatViewManager.getInstance().getTakenView();
            if (view != null) {
                view.logout();
            }
            FloatViewManager.getInstance().dismiss();
            FloatViewManager.getInstance().release();
        }
    }

    /**
     * 设置当前的 ua 标识
     *
     * @param ua ua标识
     */
    public static void setCurrentUa(String ua) {
        VrBase.setCurrentUa(ua);
    }

    /**
     * 重新打开 VrWebviewActivity 的监听
     */
    private static InfoListener getUpListener(final boolean inProcess) {
        return new InfoListener() {

            @Override
            public void reOpenVrWebView(String url, boolean fromSmallWindow) {
                //内容管理打开h5界面
                if (fromSmallWindow) {
                    // inProcess picks the context: VrBaseInProcess's inside the VR process,
                    // InitSdk's otherwise.
                    VrWebviewActivity.startVrWebviewActivityFromSmallWindow(inProcess ? VrBaseInProcess.getApplicationContext() : InitSdk.getApplicationContext(), url);
                } else {
                    VrWebviewActivity.startVrWebviewActivity(inProcess ? VrBaseInProcess.getApplicationContext() : InitSdk.getApplicationContext(), url);
                }
            }

        };
    }
    /**
     * 在 VR 进程中初始化 VrBaseInProcess
     */
    public static void initVrBaseInProcess(Context context, boolean isDebug) {
        // Does nothing outside the VR process, so it can be called from any process's startup.
        if (ProcessUtils.isVrProcess(context)) {
            VrBaseInProcess.init(context, isDebug);
            VrBaseInProcess.setInfoListener(getUpListener(true));
        }
    }
}
