/*
 * Connects web pages to an RTC room service through bridge URLs whose host is "live" and whose
 * path names the action. actionUrl stores the requesting webview delegate, JS callback name and
 * permission callback under the logicId and the URL path, then posts a message to a handler on the
 * main looper. That handler calls the matching do* method, which calls the VrRtcDependency. Each
 * dependency event comes back through callBackEvent, which finds the stored webview and callback
 * for that path and loads a javascript: URL. On Android M and later, a join that has a permission
 * callback first asks for audio permission, and onRequestPermissionsResult finishes the join;
 * onDestory runs the stored leave action, then drops that logicId's cache and the room fields.
 */
package com.cydetec.common.vr.itf.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.DefaultWebView;
import com.cydetec.common.vr.client.FakeWebView;
import com.cydetec.common.vr.client.WebViewDelegate;
import com.cydetec.common.vr.dependency.impl.VrRtcDependencyWrapper;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.trtc.LiveEventType;
import com.cydetec.common.vr.trtc.UniformCallbackBean;
import com.cydetec.common.vr.webview.RtcEventCallback;
import com.cydetec.common.vr.webview.VrRtcDependency;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@NBSInstrumented
public class DefaultVrRtcBridgeCallback implements VrRtcBridgeCallBack {
    private static final String TAG = "DVrRtcBridgeCallback";
    // logicId -> action path -> cached values (webview, jscallback, ...)
    private Map<String, HashMap<String, HashMap<String, Object>>> mHelperCaches = new HashMap<>();

    /**
     * The Action_ values are Message.what codes posted to mUiHandler; each one selects one do*
     * method in MainHandler.handleMessage.
     */
    private static final int Action_CreateRoom = 1;
    private static final int Action_GetMicState = 2;
    private static final int Action_EnableMic = 3;
    private static final int Action_QuitRoom = 4;
    private static final int Action_UserVoiceVolume = 5;
    private static final int Action_WeakNetWork = 6;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 9343;
    private static final int Cydetec_Errno_Global_No_Audio_Permission = 3;
    /**
     * Keys and values are weak references, so this map does not keep an activity or its receiver
     * alive; unregisterReceiverRef matches keys by identity.
     */
    private Map<WeakReference<Context>, WeakReference<BroadcastReceiver>> mActivityReceiverRef;

    /**
     * The join parameters are stored in this instance, not per logicId: createRoom writes them,
     * doEnterRoom reads them later on the main thread, the denied-permission failure event reuses
     * the user and room ids, and onDestory clears them.
     */
    private String mUserId;
    private String mRoomId;
    private int mSdkAppId;
    private String mUserSig;

    @NBSInstrumented
    static class MainHandler extends Handler {

        DefaultVrRtcBridgeCallback mBridgeCallback;
        public transient NBSRunnableInspect nbsHandler;

        public MainHandler(Looper looper) {
            super(looper);
            nbsHandler = new NBSRunnableInspect();
        }

        public void setDefaultVrRtcBridgeCallback(DefaultVrRtcBridgeCallback callback) {
            mBridgeCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case Action_CreateRoom: {
                    String logicId = (String) msg.obj;
                    // If no bridge callback has been set, the message is dropped and no JS
                    // callback fires.
                    if (mBridgeCallback != null) {
                        mBridgeCallback.doEnterRoom(logicId);
                    }
                    break;
                }
                case Action_GetMicState: {
                    String logicId = (String) msg.obj;
                    if (mBridgeCallback != null) {
                        mBridgeCallback.doGetMicStatus(logicId);
                    }
                    break;
                }
                // For {"1", id}, doToggleMicro gets flag "1" and enables the mic.
                case Action_EnableMic: {
                    String[] strings = (String[]) msg.obj;
                    String flag = strings[0];
                    String logicId = strings[1];
                    if (mBridgeCallback != null) {
                        mBridgeCallback.doToggleMicro(flag, logicId);
                    }
                    break;
                }
                case Action_QuitRoom: {
                    String logicId = (String) msg.obj;
                    if (mBridgeCallback != null) {
                        mBridgeCallback.doQuitRoom(logicId);
                    }
                    break;
                }
                case Action_UserVoiceVolume: {
                    String[] strings = (String[]) msg.obj;
                    String logicId = strings[1];
                    if (mBridgeCallback != null) {
                        mBridgeCallback.doUserVoiceVolumeListen(logicId);
                    }
                    break;
                }
                case Action_WeakNetWork: {
                    String logicId = (String) msg.obj;
                    if (mBridgeCallback != null) {
                        mBridgeCallback.doWekNetWorkListen(logicId);
                    }
                    break;
                }
                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    private VrRtcDependency mVrRtcDependency = new VrRtcDependencyWrapper();
    private MainHandler mUiHandler;

    {
        // The handler is bound to the main looper, so every do* method runs on the main thread
        // whatever thread calls actionUrl.
        mUiHandler = new MainHandler(Looper.getMainLooper());
        mUiHandler.setDefaultVrRtcBridgeCallback(this);
    }

    @Override
    public void onPause(String logicId) {
        // Pause and resume go to the shared dependency for every logicId; the logicId is not used.
        if (mVrRtcDependency != null) {
            mVrRtcDependency.rtcOnPause();
        }
    }

    @Override
    public void onResume(String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.rtcOnResume();
        }
    }

    @Override
    public void onStart(String logicId) {
    }

    @Override
    public void onStop(String logicId) {
    }

    /**
     * Unregisters and forgets the receivers stored for this exact Context object. It does nothing
     * if the map was never set or the context is null.
     */
    private void unregisterReceiverRef(Context activity) {
        if (mActivityReceiverRef == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        Iterator<Map.Entry<WeakReference<Context>, WeakReference<BroadcastReceiver>>>
                iterator = mActivityReceiverRef.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<WeakReference<Context>, WeakReference<BroadcastReceiver>>
                    next = iterator.next();
            WeakReference<Context> key = next.getKey();
            WeakReference<BroadcastReceiver> value = next.getValue();
            Context objKey = key.get();
            // Identity comparison: another Context that is equal but not the same object is not
            // matched.
            if (objKey != null && objKey == activity) {
                BroadcastReceiver receiver = value.get();
                if (receiver != null) {
                    objKey.unregisterReceiver(receiver);
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onDestroyView(String logicId) {
    }

    @Override
    public void onDestory(Context context, String logicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "onDestroy...");
        }
        unregisterReceiverRef(context);

        // The stored leave action is itself a bridge URL, so actionUrl dispatches it like any page
        // request. It has to run before mHelperCaches.remove, because it reads this cache and adds
        // to it.
        String jsaction = getCachedData(logicId, "/addLeaveAction", "jsaction");
        if (!TextUtils.isEmpty(jsaction)) {
            actionUrl(context, getCachedData(logicId, "/addLeaveAction", "webview"),
                    jsaction,
                    getCachedData(logicId, "/addLeaveAction", "jscallback"),
                    getCachedData(logicId, "/addLeaveAction", "permissioncallback"),
                    logicId);
        }
        mUserId = null;
        mRoomId = null;
        mSdkAppId = 0;
        mUserSig = null;

        // Removing this last drops both the leave-action entry and any entry that the replayed
        // leave action created.
        mHelperCaches.remove(logicId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, String logicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "onActivityResult: requestCode = " + requestCode + ";resultCode = " + resultCode);
        }
    }

    @Override
    public boolean doRtcActionUrlInProcess(Context context, FakeWebView fakeWebView, String url, String callback, VrRtcBridgeCallBack.RequestPermissionsCallback permissionCallback, String logicId) {
        return actionUrl(context, fakeWebView, url, callback, permissionCallback, logicId);
    }

    @Override
    public boolean doRtcActionUrl(Context context, WebView webView, String url, String callback, VrRtcBridgeCallBack.RequestPermissionsCallback permissionCallback, String logicId) {
        // Wraps the real WebView in a delegate so that real and in-process fake webviews share the
        // same actionUrl path.
        return actionUrl(context, new DefaultWebView(webView), url, callback, permissionCallback, logicId);
    }

    /**
     * Returns true only for host "live" with one of the seven known paths; any other URL returns
     * false and nothing is dispatched. Each call replaces the stored webview and callback for that
     * path, so later events go to the most recent requester.
     */
    private boolean actionUrl(Context context, WebViewDelegate webView, String url, String callback, VrRtcBridgeCallBack.RequestPermissionsCallback permissionCallback, String logicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "doRtcActionUrl:" + VrLog.hideUserSig(url) + ";callback:" + callback);
        }
        Uri uri = Uri.parse(url);

        // These steps make sure the nested maps for logicId and path exist, so the puts below
        // never hit a null map.
        if (!mHelperCaches.containsKey(logicId)) {
            HashMap<String, HashMap<String, Object>> map = new HashMap<>();
            mHelperCaches.put(logicId, map);
        }

        HashMap<String, HashMap<String, Object>> stringHashMapHashMap = mHelperCaches.get(logicId);
        HashMap<String, Object> stringObjectHashMap = stringHashMapHashMap.get(uri.getPath());
        if (stringObjectHashMap == null) {
            stringHashMapHashMap.put(uri.getPath(), new HashMap<String, Object>());
        }

        stringObjectHashMap = stringHashMapHashMap.get(uri.getPath());

        if (TextUtils.equals("live", uri.getHost())) {

            if (TextUtils.equals("/join", uri.getPath())) {
                // The permission callback is stored only for /join and /addLeaveAction;
                // onRequestPermissionsResult reads the /join one.
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("permissioncallback", permissionCallback);
                stringObjectHashMap.put("jscallback", callback);
                createRoom(permissionCallback, uri, logicId);
                return true;
            } else if (TextUtils.equals("/getMicStatus", uri.getPath())) {
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("jscallback", callback);

                Message msg = Message.obtain();
                msg.what = Action_GetMicState;
                msg.obj = logicId;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals("/weakNetwork", uri.getPath())) {
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("jscallback", callback);

                Message msg = Message.obtain();
                msg.what = Action_WeakNetWork;
                msg.obj = logicId;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals("/userVolumes", uri.getPath())) {
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("jscallback", callback);
                // The interval is sent in the message, but MainHandler reads only the logicId from
                // this array.
                String interval = uri.getQueryParameter("intervalMs");
                Message msg = Message.obtain();
                msg.obj = new String[] {interval, logicId};
                msg.what = Action_UserVoiceVolume;
                mUiHandler.sendMessage(msg);
                return true;

            } else if (TextUtils.equals(uri.getPath(), "/toggleMicro")) {
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("jscallback", callback);
                String flag = uri.getQueryParameter("flag");
                Message msg = Message.obtain();
                msg.what = Action_EnableMic;
                msg.obj = new String[] { flag, logicId};
                mUiHandler.sendMessage(msg);
                return true;

            } else if (TextUtils.equals(uri.getPath(), "/quit")) {
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("jscallback", callback);

                Message msg = Message.obtain();
                msg.what = Action_QuitRoom;
                msg.obj = logicId;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals(uri.getPath(), "/addLeaveAction")) {
                stringObjectHashMap.put("webview", webView);
                stringObjectHashMap.put("jscallback", callback);
                stringObjectHashMap.put("permissioncallback", permissionCallback);
                String jsaction = uri.getQueryParameter("action");
                stringObjectHashMap.put("jsaction", jsaction);
                // The page is told at once that the action was stored: a callback named "onLeave"
                // gets "javascript:onLeave('1')". The action only runs later, in onDestory.
                String jsCallback = "javascript:" + callback + "('1')";
                // A delegate that is itself a View is loaded through the instrumentation helper;
                // any other delegate loads the URL itself.
                if (!(webView instanceof android.view.View)) {
                    webView.loadUrl(jsCallback);
                } else {
                    NBSWebLoadInstrument.loadUrl(((android.view.View) webView), jsCallback);
                }
                return true;
            }
        }

        return false;
    }


    /**
     * Reads the join parameters from the query, then either asks for the audio permission or posts
     * Action_CreateRoom. When a permission request is made, the room is entered only from
     * onRequestPermissionsResult.
     */
    private void createRoom(VrRtcBridgeCallBack.RequestPermissionsCallback permissionCallback,
                            Uri uri, String logicId) {

        VrLog.d("createRoom uri = %s", VrLog.hideUserSig(uri.toString()));
        mUserId = uri.getQueryParameter("userID");
        mUserSig = uri.getQueryParameter("userSig");
        mRoomId = uri.getQueryParameter("roomID");

        try {
            // Integer.parseInt throws NumberFormatException for a missing parameter (null) as well
            // as for text that is not a number, so both cases reach the catch.
            mSdkAppId = Integer.parseInt(uri.getQueryParameter("sdkAppID"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Missing or not a number: no app id, as the other parameters, not the last join's.
            mSdkAppId = 0;
        }
        // Below M, runtime permissions do not exist and the permission is granted at install, so
        // entering the room goes straight to the handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permissionCallback != null) {
                String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
                permissionCallback.doReqPermissions(permissions, AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                Message msg = Message.obtain();
                msg.what = Action_CreateRoom;
                msg.obj = logicId;
                mUiHandler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = Action_CreateRoom;
            msg.obj = logicId;
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Uses the credentials that createRoom stored most recently, read at the time the message
     * runs. Room events are sent to the callback stored under "/join".
     */
    private void doEnterRoom(final String logicId) {
       if (mVrRtcDependency != null) {
           RtcEventCallback callback = new RtcEventCallback() {
               @Override
               public void onEvent(String event) {
                   callBackEvent(logicId, "/join", event);
               }
           };
           mVrRtcDependency.createRtcRoom(mSdkAppId, mUserId, mRoomId, mUserSig, callback);
       }
    }

    private void doToggleMicro(String flag, final String logicId) {
        // Only the exact flag "1" enables the mic; "0", any other text, or a missing flag (null)
        // disables it.
        boolean enable =  TextUtils.equals(flag, "1");
        if (mVrRtcDependency != null) {
            mVrRtcDependency.enableMic(enable,
                    new RtcEventCallback() {

                        @Override
                        public void onEvent(String event) {
                            callBackEvent(logicId, "/toggleMicro", event);

                        }
                    });
        }
    }


    /**
     * The mic state is reported asynchronously through the callback stored under "/getMicStatus".
     */
    private void doGetMicStatus(final String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.getMicState(new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(logicId, "/getMicStatus", event);
                }
            });
        }
    }

    private void doQuitRoom(final String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.quitRoom(new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(logicId, "/quit", event);
                }
            });
        }
    }

    /**
     * The listener stays registered with the dependency, so every weak-network event goes to
     * whichever callback is stored under "/weakNetwork" at that time.
     */
    private void doWekNetWorkListen(final String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.setWeakNetWork(new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(logicId, "/weakNetwork", event);
                }
            });
        }
    }

    /**
     * Each volume event is sent to the callback stored under "/userVolumes" at the time of the
     * event.
     */
    private void doUserVoiceVolumeListen(final String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.setUserVoiceVolume(new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(logicId, "/userVolumes", event);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T getCachedData(String logicId, String functionPath, String key) {
        HashMap<String, HashMap<String, Object>> logicCache = mHelperCaches.get(logicId);
        if (logicCache != null) {
            HashMap<String, Object> stringObjectHashMap = logicCache.get(functionPath);
            Log.e("---------getCachedData", functionPath);

            if (stringObjectHashMap == null) {
                return null;
            }

            return (T) stringObjectHashMap.get(key);
        }
        return null;
    }

    /**
     * Silently drops the event if the path never stored a webview or callback name, for example
     * after onDestory removed the logicId. Example: callback "onJoin" and event "ok" load
     * "javascript:onJoin('ok')".
     */
    private void callBackEvent(String logicId, String type, String msg) {
        String jscallback = getCachedData(logicId, type, "jscallback");
        WebViewDelegate webViewDelegate = getCachedData(logicId, type, "webview");
        if (webViewDelegate == null || TextUtils.isEmpty(jscallback)) {
            return;
        }
        String jsCallback = "javascript:" + jscallback + "('" + escapeJsString(msg) + "')";
        if (!(webViewDelegate instanceof android.view.View)) {
            webViewDelegate.loadUrl(jsCallback);
        } else {
            NBSWebLoadInstrument.loadUrl(((android.view.View) webViewDelegate), jsCallback);
        }
    }

    /**
     * Makes text safe to place inside the single-quoted JS string literal built by callBackEvent.
     * For example, it's becomes it\x27s, so the quote cannot end the literal early. Null becomes
     * "", so the callback receives ''.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\x27"); break;
                case '"': sb.append("\\x22"); break;
                // A percent sign is written as \x25, so the javascript: URL contains no percent
                // sign of its own.
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end a line in JavaScript source, so left raw they would break
                // the literal just as \n would.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, boolean shouldShowRequestPermissionRationale, String logicId) {

        if (VrBase.isDebug()) {
            Log.i(TAG, "onRequestPermissionsResult:" + requestCode);
        }
        // Results with other request codes are ignored. This code is the one createRoom uses for
        // the audio request.
        if (requestCode == AUDIO_PERMISSION_REQUEST_CODE) {
            // When the rationale flag is set, a dialog is shown through the /join permission
            // callback. The room is not entered and no failure event is sent.
            if (shouldShowRequestPermissionRationale) {
                VrRtcBridgeCallBack.RequestPermissionsCallback permissionCallback = getCachedData(logicId, "/join", "permissioncallback");
                if (permissionCallback != null) {
                    permissionCallback.showPermissionsDialog("\u5f55\u97f3\u672a\u6388\u6743",
                            "\u4e3a\u4fdd\u8bc1\u60a8\u7684\u5e94\u7528\u80fd\u6b63\u5e38\u4f7f\u7528\u5f55\u97f3\u529f\u80fd\uff0c\u8bf7\u524d\u5f80\u8bbe\u7f6e\u2014\u5e94\u7528\u2014\u6743\u9650\u7ba1\u7406\u4e2d\u5f00\u542f\u5f55\u97f3\u6743\u9650",
                            "", null);

                }
            } else {
                // An empty or null result array counts as a denial. Only the first result is
                // checked, because createRoom asks for the audio permission alone.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Message msg = Message.obtain();
                    msg.what = Action_CreateRoom;
                    msg.obj = logicId;
                    mUiHandler.sendMessage(msg);
                } else {
                    // The failure is reported to the /join JS callback as a JSON event built from
                    // the last stored user and room ids.
                    UniformCallbackBean helperBean =
                            new UniformCallbackBean(mUserId, mRoomId, LiveEventType.TRTC_EVENT_FAIL_NO_MIC_PERMISSION);
                    callBackEvent(logicId, "/join", helperBean.toJsonString());
                }
            }
        }
    }
}
