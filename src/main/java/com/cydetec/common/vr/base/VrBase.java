/*
 * Holds the VR module's process-wide state in static fields and exposes it through static methods,
 * so no instance is ever created. init stores the application context, builds the database helper
 * and the two default bridge callbacks, and starts WebViewServer; until it runs, most getters
 * return null or a default. Host lifecycle and permission events are forwarded to the RTC callback
 * and then the common callback, while a separate weak-reference list relays the for-result
 * activity's lifecycle to registered observers. Cookie, user agent and URL values live in static
 * fields and, in debug mode, are also written to and read back from SPCrossingProcessUtil.
 */
package com.cydetec.common.vr.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.itf.impl.DefaultCommonBridgeCallback;
import com.cydetec.common.vr.itf.impl.DefaultVrRtcBridgeCallback;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.util.DbUtils;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.util.UserInfo;
import com.cydetec.common.vr.util.VideoCacheUtils;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.calroto.vr.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * <pre>
 *     desc   : 核心支持类，初始化
 * </pre>
 */

@SuppressWarnings("all")
public class VrBase {

    /**
     * Holds the application context of whatever init received, so keeping it statically does not
     * pin an Activity; it stays null until init runs, and setVrWebViewCache does nothing while it
     * is null.
     */
    private static Context sApplicationContext;

    /**
     * Besides logging, this flag switches the cookie, UA and URL accessors from the static fields
     * to SPCrossingProcessUtil.
     */
    private static boolean sDebug;
    /**
     * Changed only through setInVrDk; nothing in this class sets it on its own.
     */
    private static boolean sInVrDk;
    /**
     * Written only by the two orientation callbacks at the end of the class; any value other than
     * portrait or landscape leaves it as it was.
     */
    private static boolean isLand = false; //是否为横屏，默认false
    /**
     * Stored and returned unchanged by the config orientation accessors; this class never checks
     * or interprets it.
     */
    private static int sOrientation = 2;

    /**
     * Host bridge passed to init; getStaticData, getUserInfo and getStaticStr return null while it
     * is null.
     */
    private static VrJsBridgeCallBack sVrJsBridgeCallBack;
    /**
     * Both callbacks are created only in initCallbacks, and no setter exists, so these are the
     * only objects the lifecycle forwarders reach; before init they are null and the forwards are
     * skipped.
     */
    private static VrRtcBridgeCallBack sVrRtcBridgeCallback;
    private static DefaultCommonBridgeCallback sDefaultCommonBridgeCallback;
    /**
     * Created eagerly, so getVrHistory never returns null; callers get this shared array itself,
     * and changes one caller makes are seen by every later caller.
     */
    private static JSONArray sVrHistory = new JSONArray();

    /**
     * This class only declares these broadcast action strings; nothing here sends or receives
     * them.
     */
    public static final String VR_ON_CLOSE_ACTION = "com.rs.vr.on_close_activity";
    public static final String VR_CLOSE_ACTION = "com.rs.vr.close_activity";

    public static final String VR_RTC_ENTER_ROOM_ACTION = "com.rs.vr.rtc.enter_room";
    public static final String VR_RTC_QUIT_ROOM_ACTION = "com.rs.vr.rtc.quit_room";

    //embededinit start
    private static String bridgeCallback;
    /**
     * Paired with bridgeCallback: setBridgeEventCallback sets both, clearBridgeEventCallback nulls
     * both, and the view stays strongly referenced until it is cleared.
     */
    private static VrView sVrView;

    public static final String NULL_STRING = "";
    public static final String MESSAGE_KEY = "key";
    public static final String MESSAGE_VALUE = "value";

    //内部
    public static final int MESSAGE_KEY_SET_CACHE = 100000;
    /**
     * setVrWebViewCache puts MESSAGE_KEY_SET_CACHE into the "key" extra, and receivers compare
     * against the same integer, so renumbering a key breaks that pairing.
     */
    public static final int MESSAGE_KEY_DIG_UPLOAD = 100002;
    public static final int MESSAGE_KEY_CHANGE_RTC_SETTINGS = 100003;

    //app
    public static final int MESSAGE_KEY_INIT_CONFIG = 99999;
    /**
     * No key in the 2000xx range, and not MESSAGE_KEY_INIT_CONFIG, is used inside this class; they
     * are only declared here as public values.
     */
    public static final int MESSAGE_KEY_CALL_BACK = 200000;
    public static final int MESSAGE_KEY_CALL_BACK_ON_VRNATIVEFAILED = 200001;
    public static final int MESSAGE_KEY_CALL_BACK_ON_VRNATIVEENABLED = 200002;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_ONACTIONURL = 200003;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_STATICDATA = 200004;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VREXPLAIN = 200005;
    public static final int MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION = 200006;
    public static final int MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION_DIALOG = 200007;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_IM = 200008;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT = 200009;
    public static final int MESSAGE_KEY_CALL_BACK_ON_NATIVEDURATIONSTATISTIC = 200010;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_USER_AGENT = 200011;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE = 200012;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL = 200013;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_START_WEB_VIEW = 200014;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_USER_INFO = 200015;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_COOKIE = 200016;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_DIGEVENTBEAN = 200017;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_SET_USERAGENT = 200018;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_ONREQUESTPERMISSIONSRESULT = 200019;


    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORYVIEW = 200020;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTART = 200021;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTOP = 200022;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONPAUSE = 200023;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONRESUME = 200024;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORY = 200025;

    public static final int MESSAGE_KEY_CALL_BACK_ONACTIVITYRESULT = 200026;
    public static final int MESSAGE_KEY_CALL_BACK_ONKEYDOWN = 200027;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_SIMPLEEXPLAIN = 200028;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON = 200029;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC = 200030;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL = 200031;

    public static final int MESSAGE_KEY_CALL_BACK_RECEIVER_DIV = 200032;
    public static final int MESSAGE_KEY_CALL_BACK_RECEIVER_FINISH = 200033;

    public static final int MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK = 200034;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_SET_INSMALL = 200035;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_CLOSE_VRACTIVITY_FORRESULT = 200036;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_EXTERN_FROMAPP = 200037;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_UPDATE_SERVER_RELEASE_TOAPP = 200038;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_APPID = 200039;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_EXT_DATA = 200040;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK = 200041;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN = 200042;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_QUIT_VR = 200043;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER = 200044;



    public static final int REQUEST_LOGIN_CODE = 9804;
    //embededinit end

    private static String sAppId = NULL_STRING;
    /**
     * These start as NULL_STRING and change only through their setters; getScheme returns sScheme,
     * which is separate from the scheme that scheme() reads out of the host's static data.
     */
    private static String sAppSecret = NULL_STRING;
    private static String sScheme = "unknown";

    /**
     * Null until setExtCallback is called; each call replaces the previous one.
     */
    private static ExtCallback sExtCallback;
    /**
     * Created once; setInfoListener hands the listener to this object's set method instead of
     * replacing the field, so getInfoListener returns this same non-null instance whether or not a
     * listener was ever set.
     */
    private static InnerInfoListener sInfoListener = new InnerInfoListener();

    /**
     * Built in init from the context argument as passed, not from sApplicationContext; null before
     * init.
     */
    private static DbUtils sDbUtils;

    /**
     * 当前UA，可以通过“getCurrentUa,setCurrentUa”读取和设置
     */
    private static String sCurrentUa;

    /**
     * These three fields back the accessors only when debug is off; in debug mode the getters
     * ignore them and read the store.
     */
    private static String cookieDomain;

    private static String cookies;

    private static String currentUrl;

    /**
     * 是否当前处于VRDK的Activity中
     */

    public static boolean isInVrDk() {
        return sInVrDk;
    }

    public static void setInVrDk(boolean sInVrDk) {
        VrBase.sInVrDk = sInVrDk;
    }

    /**
     * 初始化的时候传递
     */
    public static void init(Context applicationContext, VrJsBridgeCallBack vrJsBridgeCallBack) {
        sApplicationContext = applicationContext.getApplicationContext();
        SPCrossingProcessUtil.checkContext();
        sVrJsBridgeCallBack = vrJsBridgeCallBack;
        sDbUtils = new DbUtils(applicationContext);
        // Replaces any earlier callback objects, so calling init a second time discards whatever
        // state the previous defaults held.
        initCallbacks();
        initService();
    }

    /**
     * 启动WebViewServer服务
     */

    private static void initService() {
        // startService can throw IllegalStateException when the app may not start a background
        // service; the exception is logged and not rethrown, so init still finishes, but without
        // the service.
        try {
            VrLog.log("startService sApplicationContext: " + sApplicationContext);
            sApplicationContext.startService(new Intent(sApplicationContext, WebViewServer.class));
        } catch (RuntimeException exception) {
            VrLog.log("startService error: " + exception.getMessage());
        }
    }

    /**
     * 屏幕方向配置
     */
    public static void setConfigOrientation(int orientation) {
        sOrientation = orientation;
    }

    public static int getConfigOrientation() {
        return sOrientation;
    }

    /**
     * 内容参看具体实现类，默认是最基础的实现
     */
    private static void initCallbacks() {
        sVrRtcBridgeCallback = new DefaultVrRtcBridgeCallback();
        sDefaultCommonBridgeCallback = new DefaultCommonBridgeCallback();
    }

    public static void setDebug(boolean debug) {
        // VrLog is switched together with the accessors. Order matters: a value set while debug is
        // off lives only in its field, so turning debug on afterwards makes the getter read the
        // store and return the NULL_STRING default.
        sDebug = debug;
        VrLog.setIsDebug(sDebug);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * 初始化Cache处理
     */

    public static void initVrCache(Context context) {
        // Builds a fixed configuration in code on every call and hands it to initConfig, so
        // repeated calls reapply the same defaults.
        VrLog.d("%s initVrCache","vr_cache");
        VideoCacheUtils.get().init(context);
        CacheSettingBean cacheSettingBean = new CacheSettingBean();
        CacheSettingBean.ConfigBean configBean = new CacheSettingBean.ConfigBean();
        configBean.setMax_size(300);
        // 60L * 60 * 24 * 365 is 31,536,000, computed in long arithmetic because the first factor
        // is a long literal.
        configBean.setMax_time(60L * 60 * 24 * 365);
        configBean.setAndroid_cache_enable(true);
        CacheSettingBean.ConfigBean.CacheTagBean cacheTagBean = new CacheSettingBean.ConfigBean.CacheTagBean();
        cacheTagBean.setAndroid("realseeproxycache");
        configBean.setCache_tag(cacheTagBean);
        configBean.setAndroid_cache_delay_loading_time_ms(100);
        configBean.setNavive_render_enable(true);
        configBean.setNavive_render_fade_out_time(1);
        configBean.setNavive_render_fade_out_time_ms(100);
        configBean.setNavive_render_title_enable(true);

        cacheSettingBean.setConfig(configBean);
        WebViewCacheInterceptorInst.getInstance().initConfig(context, cacheSettingBean);
    }

    /**
     * Hands a work's config to WebViewServer (key 100000), which passes it on to the VR side's
     * WebViewInProcessService: it caches the work's panorama faces and saves the config.
     */
    public static void setVrWebViewCache(String value) {
        // Before init the config is dropped without being queued or retried.
        if (sApplicationContext == null) {
            return;
        }
        // LocalBroadcastManager delivers only to receivers registered with it inside this process.
        // The literal extra names "key" and "value" equal MESSAGE_KEY and MESSAGE_VALUE.
        Intent intent = new Intent(WebViewServer.ACTION);
        intent.putExtra("key", MESSAGE_KEY_SET_CACHE);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(sApplicationContext).sendBroadcast(intent);
    }

    /**
     * 设置JS桥接事件的回调方法名及对应的VrView
     */
    public static void setBridgeEventCallback(String fun, VrView v) {
        // Overwrites the previous pair, so only one view at a time receives bridge events.
        VrLog.d("setBridgeEventCallback fun = %s %s", fun, v);
        bridgeCallback = fun;
        sVrView = v;
    }

    /**
     * 通过VrView调用已设置的JS回调
     */
    public static void bridgeEvent(String event) {
        VrLog.d("bridgeEvent fun = %s %s", bridgeCallback, sVrView);
        VrLog.d("bridgeEvent event = %s", event);
        // Read once into a local so that the null check and the call use the same reference even
        // if clearBridgeEventCallback runs in between; with no view set, the event is dropped.
        VrView vrView = sVrView;
        if (vrView != null) {
            vrView.call(bridgeCallback, event);
        }
    }

    public static void clearBridgeEventCallback() {
        // After this, bridgeEvent drops every event until setBridgeEventCallback is called again.
        VrLog.d("clearBridgeEventCallback fun = %s %s", bridgeCallback, sVrView);
        bridgeCallback = null;
        sVrView = null;
    }


    public static boolean isCacheEnable() {
        // Delegates to the cache interceptor singleton; this class keeps no copy of the flag.
        return WebViewCacheInterceptorInst.getInstance().isCacheEnabled();
    }

    public static void setCacheEnable(boolean enable) {
        WebViewCacheInterceptorInst.getInstance().setCacheEnabled(enable);
    }

    /**
     * VR目前有DB需求，可以使用DbUtils
     */

    public static DbUtils getDbUtils() {
        return sDbUtils;
    }

    /**
     * info监听
     * 通过 setInfoListener进行设置
     */

    public static void setInfoListener(InfoListener lis) {
        sInfoListener.set(lis);
    }

    public static InfoListener getInfoListener() {
        return sInfoListener;
    }


    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static void setAppSecret(String appSecret) {
        sAppSecret = appSecret;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppSecret() {
        return sAppSecret;
    }

    public static void setScheme(String scheme) {
        sScheme = scheme;
    }

    public static String getScheme() {
        return sScheme;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setExtCallback(ExtCallback extCallback) {
        sExtCallback = extCallback;
    }

    public static ExtCallback getExtCallback() {
        return sExtCallback;
    }

    public static StaticData getStaticData() {
        // Parses the host's static-data string on every call; no result is cached here.
        if (sVrJsBridgeCallBack != null) {
            return StaticDataHelper.getStaticData(sVrJsBridgeCallBack.getStaticData());
        }
        return null;
    }

    public static UserInfo getUserInfo() {
        if (sVrJsBridgeCallBack != null) {
            String userinfo = sVrJsBridgeCallBack.getUserInfo();
            // A null or empty user-info string yields null without being parsed.
            if (!TextUtils.isEmpty(userinfo)) {
                return StaticDataHelper.getUserInfo(userinfo);
            }

        }
        return null;
    }

    public static String getStaticStr() {
        if (sVrJsBridgeCallBack != null) {
            return sVrJsBridgeCallBack.getStaticData();
        }
        return null;
    }

    public static String getCurrentUa() {
        // In debug mode the value comes from the store under CURRENT_UA, with NULL_STRING as the
        // default, and sCurrentUa is ignored.
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(CURRENT_UA, NULL_STRING);
        }
        return sCurrentUa;
    }

    public static void setCurrentUa(String currentUa) {
        // Writes both the store and the field, so if debug is later turned off the getter falls
        // back to the field with the same value.
        if (sDebug) {
            SPCrossingProcessUtil.put(CURRENT_UA, currentUa);
        }
        sCurrentUa = currentUa;
    }

    public static boolean hasUaPrefix(Uri uri) {
        // A null URI, or one without a scheme, never counts as prefixed.
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return false;
        }
        // getStaticData() is dereferenced directly, so this requires a bridge callback that
        // supplies static data.
        String scheme = getStaticData().getScheme();
        if (TextUtils.isEmpty(scheme)) {
            // An empty configured scheme is replaced by the text "null", so only URI schemes
            // containing that text match.
            scheme = "null";
        }

        // Matching uses contains, not equals: with a configured scheme "abc", the URI schemes
        // "abc", "abcvr" and "xabc" all match.
        return uri.getScheme().contains(scheme);
    }

    public static String scheme() {
        // Returns NULL_STRING when no static data is available.
        StaticData staticData = getStaticData();
        if (staticData != null) {
            return staticData.getScheme();
        }
        return NULL_STRING;
    }

    public static String convert2CloseRestartUrl(String url, String forClose) {
        // Takes the scheme from VrBaseInProcess when that side reports it is initialised, parsing
        // its static data fresh each time.
        if (VrBaseInProcess.isInit()) {
            return StaticDataHelper.getStaticData(VrBaseInProcess.getVrJsBridgeCallBack().getStaticData()).getScheme() + "://closeAndRestartWeb?url=" + URLEncoder.encode(url) + "&forClose=" + forClose;
        }
        // Same format, with the scheme taken from this process's static data through scheme().
        return scheme() + "://closeAndRestartWeb?url=" + URLEncoder.encode(url) + "&forClose=" + forClose;
    }

    /**
     * 无网络提示框，确定回调which为1，取消回调which为-1
     */
    public static void showNetAlertDialog(Context context, final DialogInterface.OnClickListener listener) {
        // AlertDialog needs a context that can host a window, normally an Activity; an application
        // context cannot show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.cl_network_nowifi_title).setMessage(R.string.cl_network_nowifi_content)
                .setPositiveButton(R.string.cl_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs. The listener gets 1
                        // for positive and -1 for negative instead of the platform's which, and -1
                        // is DialogInterface.BUTTON_POSITIVE, so callers must not compare against
                        // those constants.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, 1);
                        }
                    }
                }).setNegativeButton(R.string.cl_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, -1);
                        }
                    }
                });
        builder.create().show();
    }

    public static VrJsBridgeCallBack getVrJsBridgeCallBack() {
        return sVrJsBridgeCallBack;
    }

    public static VrRtcBridgeCallBack getVrRtcBridgeCallback() {
        return sVrRtcBridgeCallback;
    }

    /**
     * 通用库回调
     */
    public static DefaultCommonBridgeCallback getVrCommonWithCallback() {
        return sDefaultCommonBridgeCallback;
    }


    /******************************************************************/
    /*********************** 权限处理&&对外接口 **************************/

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean isAlwaysDeny, String logicId) {
        // Every forwarder below uses the same order, RTC callback first and common callback
        // second; the null checks make calls before init do nothing.
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onRequestPermissionsResult(requestCode, permissions, grantResults, isAlwaysDeny, logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onRequestPermissionsResult(requestCode, permissions, grantResults, isAlwaysDeny, logicId);
        }
    }

    public static void onDestroyView(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onDestroyView(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onDestroyView(logicId);
        }
    }

    public static void onStart(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onStart(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onStart(logicId);
        }
    }

    public static void onStop(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onStop(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onStop(logicId);
        }
    }

    public static void onPause(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onPause(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onPause(logicId);
        }
    }

    public static void onResume(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onResume(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onResume(logicId);
        }
    }

    public static void onDestroy(Context context, String logicId) {
        if (sVrRtcBridgeCallback != null) {
            // The callback methods are named onDestory, and the context is passed through
            // unchanged.
            sVrRtcBridgeCallback.onDestory(context, logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onDestory(context, logicId);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onActivityResult(requestCode, resultCode, data, logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onActivityResult(requestCode, resultCode, data, logicId);
        }
    }

    public static String getSdkVersionCode() {
        // Comes from the build-time generated BuildConfig, not from any runtime source.
        return BuildConfig.SDK_VERSION_CODE;
    }


    public static JSONArray getVrHistory() {
        return sVrHistory;
    }


    /**
     * VR是否在小模式
     */

    private static boolean sIsInSmallModel = false;

    /**
     * 是否进入小模式
     */
    public static void setInSmallModel(boolean isSmall, String logicId) {
        // One flag for the whole process: the latest call wins, whichever view made it.
        sIsInSmallModel = isSmall;
    }

    public static boolean isInSmallModel() {
        return sIsInSmallModel;
    }


    /**
     * 设置和获取cookies(一些数据信息也会被存储)
     */
    private static final String COOKIE_DOMAIN = "cookieDomain";
    /**
     * Store keys used only in debug mode; CURRENT_UA also serves getCurrentUa and setCurrentUa
     * above.
     */
    private static final String COOKIE = "cookie";
    private static final String CURRENT_UA = "currentUa";
    private static final String CURRENT_URL = "currentUrl";

    public static void setCookieDomain(String cookieDomain) {
        // Same pattern as the UA setter: in debug mode the store and the field are both written.
        if (sDebug) {
            SPCrossingProcessUtil.put(COOKIE_DOMAIN, cookieDomain);
        }
        VrBase.cookieDomain = cookieDomain;
    }

    public static String getCookieDomain() {
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(COOKIE_DOMAIN, NULL_STRING);
        }
        return VrBase.cookieDomain;
    }

    public static void setCookies(String cookies) {
        if (sDebug) {
            SPCrossingProcessUtil.put(COOKIE, cookies);
        }
        VrBase.cookies = cookies;
    }

    public static String getCookies() {
        // In debug mode the stored value is returned, defaulting to NULL_STRING, even if the field
        // holds something else.
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(COOKIE, NULL_STRING);
        }
        return VrBase.cookies;
    }

    public static void setCurrentUrl(String currentUrl) {
        if (sDebug) {
            SPCrossingProcessUtil.put(CURRENT_URL, currentUrl);
        }
        VrBase.currentUrl = currentUrl;
    }

    public static String getCurrentUrl() {
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(CURRENT_URL, NULL_STRING);
        }
        return VrBase.currentUrl;
    }

    /**
     * Only stored and returned here; nothing in this class increments or resets it.
     */
    private static int currentRetry = 0;

    /**
     * 记录重试的次数
     */
    public static void setCurrentRetry(int currentRetry) {
        VrBase.currentRetry = currentRetry;
    }

    public static int getCurrentRetry() {
        return currentRetry;
    }


    //支持多个监听
    private static List<WeakReference<VrActivityForResultLifeCycleObserver>> weakReferenceList = new ArrayList<>();

    public static void addVrActivityForResultLifeCycleObserver(VrActivityForResultLifeCycleObserver observer) {
        // The observer is held weakly, so registering does not keep it reachable. Entries are
        // never removed from the list, and registering the same observer twice gives it two calls
        // per event.
        WeakReference<VrActivityForResultLifeCycleObserver> weakReference = new WeakReference<VrActivityForResultLifeCycleObserver>(observer);
        weakReferenceList.add(weakReference);
    }

    /****************************************************************************/

    public static void onVrActivityForResultCreate() {
        // Observers are called in registration order, and those already collected are skipped. If
        // an observer registers another during this loop, the ArrayList iterator throws
        // ConcurrentModificationException; every dispatcher below shares this pattern.
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultCreate();
            }
        }
    }

    public static void onVrActivityForResultNewIntent() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultNewIntent();
            }
        }
    }

    public static void onVrActivityForResultRestart() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultRestart();
            }
        }
    }

    public static void onVrActivityForResultStart() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultStart();
            }
        }
    }

    public static void onVrActivityForResultActivityResult() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultActivityResult();
            }
        }
    }

    public static void onVrActivityForResultStop() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultStop();
            }
        }
    }

    /**
     * Destroy does not clear the list, so observers stay registered for later instances of the
     * activity.
     */
    public static void onVrActivityForResultDestroy() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultDestroy();
            }
        }
    }

    public static void onVrActivityForResultResume() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultResume();
            }
        }
    }

    public static void onVrActivityForResultPause() {
        Iterator<WeakReference<VrActivityForResultLifeCycleObserver>> iterator = weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<VrActivityForResultLifeCycleObserver> weakReference = iterator.next();
            VrActivityForResultLifeCycleObserver observer = weakReference.get();
            if (observer != null) {
                observer.onVrActivityForResultPause();
            }
        }
    }

    // 返回 是否为横屏状态，true（横）  false（竖）
    public static boolean isLandOrientation() {
        // Reports the last portrait or landscape value received by either method below; it stays
        // false until one of them arrives.
        return isLand;
    }

    public static void onVrActivityForResultConfigChange(Configuration configuration) {
        // ORIENTATION_UNDEFINED, and any other value, leaves isLand unchanged.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLand = false;
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
    }
    public static void onVrActivityForResultOrientation(int orientation) {
        // Compares the raw int with Configuration's constants, so callers must pass those values,
        // not degrees or ActivityInfo screen-orientation constants.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLand = false;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
    }
}
