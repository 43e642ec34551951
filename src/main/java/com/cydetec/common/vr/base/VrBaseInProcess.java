/*
 * Holds process-wide static state for the VR web layer: the application context, debug flag, user
 * agent, cached token, static-data string and JS bridge callback. init must run first; it stores
 * the context, sets debug logging, installs a fresh DefaultVrJsBridgeCallBack and sets the WebView
 * data-directory suffix. Static data, user info and the user agent are then fetched on demand by
 * sending Message objects to the OnHandlerActionListener registered through
 * setOnHandlerActionListener. Token helpers compare the current user's token with the cached one
 * to detect a user switch.
 */
package com.cydetec.common.vr.base;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.Logg;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.DbUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.util.UserInfo;
import com.cydetec.common.vr.util.VideoCacheUtils;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;

import java.lang.ref.WeakReference;

public class VrBaseInProcess {
    private static final String TAG = "VrBaseInProcess";

    public static final String SP_KEY_LOG_DEBUG = "sp_key_log_debug";
    public static final String SP_KEY_LOG_WTF = "sp_key_log_wtf";
    private static boolean mInited = false;
    private static Context sApplicationContext;
    private static boolean sDebug;
    private static DbUtils sDbUtils;
    /**
     * Created eagerly, so getInfoListener never returns null; it forwards to whatever listener
     * setInfoListener gave it.
     */
    private static InnerInfoListener sInfoListener = new InnerInfoListener();
    private static boolean sInProcess = false;
    private static String mStaticData;
    /**
     * Set by initToken and getAccessToken; userChanged compares the current token against it.
     */
    private static String mToken = null;
    private static String mUserAgent = "";

    private static VrJsBridgeCallBack mVrJsBridgeCallBack;


    /**
     * The context is stored before setWebViewDataDir, which reads it to build the suffix. Each
     * call installs a new bridge callback with no host listener, so setOnHandlerActionListener
     * must come after init. applicationContext must be non-null.
     */
    public static void init(Context applicationContext, Boolean isDebug) {
        mInited = true;
        sApplicationContext = applicationContext.getApplicationContext();
        SPCrossingProcessUtil.checkContext();
        setDebug(isDebug);
        VrLog.setIsDebug(isDebug);
        initVrJsBridgeCallBack();
        setWebViewDataDir();
    }

    /**
     * Runs only on API 28 and above, where setDataDirectorySuffix exists, and skips model NX563J
     * on exactly API 28. The suffix is the process name plus .vrwebview, e.g. process app:vr gets
     * app:vr.vrwebview, so each process keeps its own WebView data. Android requires this call
     * before the process first creates a WebView and otherwise throws IllegalStateException.
     */
    public static void setWebViewDataDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(TextUtils.equals(Build.MODEL,"NX563J")
                    && Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                //该机型 P 版本不处理
            }else {
                String baseDir = ProcessUtils.getProcessName(VrBaseInProcess.getApplicationContext());
                String processName = baseDir + ".vrwebview";
                WebView.setDataDirectorySuffix(processName);
                VrLog.log("WebView.setDataDirectorySuffix: " + processName);
            }

        }

    }

    /**
     * Does nothing unless VrConfigManager holds a config with a non-empty websocket endpoint, so
     * it belongs after a successful reInitConfig. The endpoint is captured in a final local and
     * passed to start only once KeepAliveService reports its thread ready through onThreadOk.
     */
    public static void initKeepService() {
        final SdkConfig sdkConfig = VrConfigManager.getInstance().getSdkConfig();
        if (sdkConfig != null && sdkConfig.getData() != null
                && sdkConfig.getData().getWebsocket() != null) {
            if (!TextUtils.isEmpty(sdkConfig.getData().getWebsocket().getEndpoint())) {
                final String endpoint = sdkConfig.getData().getWebsocket().getEndpoint();
                KeepAliveService.getInstance().init(new KeepAliveService.ServiceThreadCallBack() {
                    @Override
                    public void onThreadOk() {
                        KeepAliveService.getInstance().start(endpoint);
                    }
                });
            }
        }
    }

    public static void setDebug(boolean isDebug) {
        VrBaseInProcess.sDebug = isDebug;
        VrBase.setDebug(isDebug);

        VrLog.log("VrBasInProcess setDebug: " + isDebug);
    }

    public static boolean isDebug() {
        return VrBaseInProcess.sDebug;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static boolean hasUaPrefix(Uri uri) {
        if (uri == null || uri != null && TextUtils.isEmpty(uri.getScheme())) {
            return false;
        }
        StaticData staticData = getStaticData();
        String scheme = null != staticData ? staticData.getScheme() : "";
        String finalScheme = TextUtils.isEmpty(scheme) ? "null" : scheme;
        return uri.getScheme().contains(finalScheme);
    }

    public static DbUtils getDbUtils() {
        return sDbUtils;
    }

    public static StaticData getStaticDataStrData() {
        if (TextUtils.isEmpty(mStaticData)) {
            return null;
        }
        return StaticDataHelper.getStaticData(mStaticData);
    }

    /**
     * After init the bridge callback is always set, so the host listener supplies the data and the
     * string from setStaticData is read only before init.
     */
    public static StaticData getStaticData() {
        if (mVrJsBridgeCallBack != null) {
            return StaticDataHelper.getStaticData(mVrJsBridgeCallBack.getStaticData());
        }
        return getStaticDataStrData();
    }

    /**
     * Returns null before init, when no host listener is registered, or when it answers with an
     * empty string.
     */
    public static UserInfo getUserInfo() {

        if (mVrJsBridgeCallBack != null) {
            String userInfoStr = mVrJsBridgeCallBack.getUserInfo();
            if (!TextUtils.isEmpty(userInfoStr)) {
                return StaticDataHelper.getUserInfo(userInfoStr);
            }
        }
        return null;

    }



    /**
     * Does nothing unless BuildConfig.SDK_HAS_WEBVIEW_CACHE is true; otherwise initialises
     * VideoCacheUtils and then hands WebViewCacheInterceptorInst a configuration built from
     * constants in code.
     */
    public static void initVrCache(Context context){
        if(BuildConfig.SDK_HAS_WEBVIEW_CACHE){
            VrLog.d("%s initVrCache", "vr_cache");
            VideoCacheUtils.get().init(context);
            CacheSettingBean cacheSettingBean = new CacheSettingBean();
            CacheSettingBean.ConfigBean configBean = new CacheSettingBean.ConfigBean();
            configBean.setMax_size(300);
            // The 60L makes the whole product long; it evaluates to 31,536,000.
            configBean.setMax_time(60L * 60 * 24 * 365);
            configBean.setAndroid_cache_enable(true);
            CacheSettingBean.ConfigBean.CacheTagBean cache_tag = new CacheSettingBean.ConfigBean.CacheTagBean();
            cache_tag.setAndroid("realseeproxycache");
            configBean.setCache_tag(cache_tag);
            configBean.setAndroid_cache_delay_loading_time_ms(100);
            configBean.setNavive_render_enable(true);
            configBean.setNavive_render_fade_out_time(1);
            configBean.setNavive_render_fade_out_time_ms(100);
            configBean.setNavive_render_title_enable(true);
            cacheSettingBean.setConfig(configBean);
            WebViewCacheInterceptorInst.getInstance().initConfig(context, cacheSettingBean);
        }
    }

    public static boolean isInit() {
        return false;
    }

    public static String scheme() {
        StaticData staticData = getStaticData();
        if (staticData != null) {
            return staticData.getScheme();
        }
        return "";
    }

    private static void initVrJsBridgeCallBack() {
        mVrJsBridgeCallBack = new DefaultVrJsBridgeCallBack();
    }

    public static VrJsBridgeCallBack getVrJsBridgeCallBack() {
        return mVrJsBridgeCallBack;
    }

    /**
     * Creates DbUtils on the first call from the context stored by init; later calls keep that
     * instance.
     */
    public static void setVrWebviewCache(String key) {
        if (sDbUtils == null) {
            sDbUtils = new DbUtils(sApplicationContext);
        }
    }

    public static void setIsInProcess(boolean b) {
        sInProcess = b;
    }

    public static boolean isInProcess() {
        return sInProcess;
    }

    /**
     * Swaps the delegate inside the shared InnerInfoListener, so callers already holding
     * getInfoListener's result see the new listener.
     */
    public static void setInfoListener(InfoListener infoListener) {
        sInfoListener.set(infoListener);
    }

    public static InfoListener getInfoListener() {
        return sInfoListener;
    }

    public static void setStaticData(String heapStaticData) {
        VrBaseInProcess.mStaticData = heapStaticData;
        Logg.d(TAG, "setStaticData: " + VrBaseInProcess.mStaticData);

    }


    /**
     * Uses TextUtils.equals, so two nulls count as equal. Example: initToken cached a and the host
     * now reports b, so true; with no user info the answer is false.
     */
    public static boolean userChanged() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            return !TextUtils.equals(userInfo.getToken(), mToken);
        }
        return false;
    }

    public static void initToken() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            mToken = userInfo.getToken();
        }
    }

    public static String getToken() {
        return mToken;
    }

    /**
     * Replaces the cached token with the current user's whenever user info is available, so a
     * following userChanged returns false; otherwise returns the last cached token, possibly null.
     */
    public static String getAccessToken() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            mToken = TextUtils.equals(userInfo.getToken(), mToken) ? mToken : userInfo.getToken();
        }
        return mToken;
    }

    public static void setCurrentUa(String userAgent) {
        mUserAgent = userAgent;
        VrBase.setCurrentUa(userAgent);
    }

    public static String geUserAgent() {
        return mUserAgent;
    }

    /**
     * Takes effect only while the callback is the default implementation that init installs. The
     * listener is held by weak reference, so the caller must keep a strong one; once it is
     * collected, getters return empty strings and actions are dropped.
     */
    public static void setOnHandlerActionListener(OnHandlerActionListener onHandlerActionListener) {
        if (mVrJsBridgeCallBack != null && mVrJsBridgeCallBack instanceof DefaultVrJsBridgeCallBack) {
            ((DefaultVrJsBridgeCallBack) mVrJsBridgeCallBack).setHandler(onHandlerActionListener);
        }
    }


    public static void clearHandlerActionListener() {
        if (mVrJsBridgeCallBack != null && mVrJsBridgeCallBack instanceof DefaultVrJsBridgeCallBack) {
            ((DefaultVrJsBridgeCallBack) mVrJsBridgeCallBack).clear();
        }
    }

    /**
     * Turns each bridge call into a Message built with MessageUtils.fillMsg and passes it to the
     * host listener's action; getters read the reply with MessageUtils.getMsgVal.
     */
    private static class DefaultVrJsBridgeCallBack implements VrJsBridgeCallBack {
        private WeakReference<OnHandlerActionListener> mWrOnHandlerActionListener;

        public DefaultVrJsBridgeCallBack() {
        }

        public void setHandler(OnHandlerActionListener onHandlerActionListener) {
            mWrOnHandlerActionListener = new WeakReference<>(onHandlerActionListener);
        }

        public void clear() {
            if (mWrOnHandlerActionListener != null) {
                mWrOnHandlerActionListener.clear();
            }
            mWrOnHandlerActionListener = null;
        }

        /**
         * Null when no listener was set, after clear, or once the referent has been garbage
         * collected.
         */
        private OnHandlerActionListener getHandler() {
            OnHandlerActionListener onHandlerActionListener = null;
            if (mWrOnHandlerActionListener != null) {
                onHandlerActionListener = mWrOnHandlerActionListener.get();
            }
            return onHandlerActionListener;
        }

        @Override
        public String getStaticData() {
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener == null) {
                return "";
            }
            return MessageUtils.getMsgVal(onHandlerActionListener.action(
                    MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_STATICDATA)));
        }

        /**
         * settings is read only after the listener check, so it must be non-null only when a
         * listener is set.
         */
        @Override
        public String getUserAgent(WebSettings settings) {
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener == null) {
                return "";
            }
            return MessageUtils.getMsgVal(onHandlerActionListener.action(
                    MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_AGENT, settings.getUserAgentString())));
        }

        /**
         * The message is built even without a listener and then dropped; the share URL goes under
         * shareEntity in its data bundle.
         */
        @Override
        public void doShare(Context context, String shareUrl) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE, "actionShare");
            Bundle data = message.getData();
            data.putString("shareEntity", shareUrl);
            message.setData(data);
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener != null) {
                onHandlerActionListener.action(message);
            }
        }

        @Override
        public void doRouter(Context context, String actionUrl) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER, "actionRouter");
            Bundle data = message.getData();
            data.putString("router", actionUrl);
            message.setData(data);
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener != null) {
                onHandlerActionListener.action(message);
            }
        }

        @Override
        public void requestLogin(Context context, String action, int rqCode, CallBackBlock callBackBlock) {
            Message message =   MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN, action);
            Bundle data = message.getData();
            data.putInt("requestCode", rqCode);
            message.setData(data);
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener != null) {
                onHandlerActionListener.action(message);
            }
        }

        /**
         * Unlike the other actions this uses actionWithCallBack, so the host answers through
         * callBack; getData returns the message's own bundle, so the callback scheme reaches the
         * message without setData.
         */
        @Override
        public void onActionUrlWithCallBack(Context context, String action,String scheme , CallBackBlock callBackBlock, OnHandlerActionListener.CallBack callBack) {
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener != null) {
                Message message =   MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK, action);
                Bundle data = message.getData();
                data.putString("callback" , scheme);
                onHandlerActionListener.actionWithCallBack(message,callBack);
            }
        }

        @Override
        public String getUserInfo() {
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener == null) {
                return "";
            }
            return MessageUtils.getMsgVal(onHandlerActionListener.action(
                MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_INFO)));
        }

        /**
         * Sends the quit-VR message with no extra data, or drops it when no listener is set.
         */
        @Override
        public void onExitVr() {
            Message message =   MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_QUIT_VR);
            OnHandlerActionListener onHandlerActionListener = getHandler();
            if (onHandlerActionListener != null) {
                onHandlerActionListener.action(message);
            }

        }
    }
}
