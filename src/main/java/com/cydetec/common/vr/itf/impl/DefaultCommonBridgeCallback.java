/*
 * Answers JSbridge URLs from H5 pages according to their path. Device queries (memory, status-bar
 * height, orientation, stream volumes, network state) and vibration reply at once by loading a
 * javascript: URL that calls the page's callback with the value. /requestPermission instead starts
 * an Android permission request and stores what is needed to reply later. Both dispatch entry
 * points funnel into actionUrl, with a real WebView first wrapped in DefaultWebView. State lives
 * in mHelperCaches, keyed by the page's logicId and then by URL path. onRequestPermissionsResult
 * reads the stored /requestPermission entry to send its answer, and onDestory drops the page's
 * entry.
 */
package com.cydetec.common.vr.itf.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cydetec.common.vr.client.DefaultWebView;
import com.cydetec.common.vr.client.FakeWebView;
import com.cydetec.common.vr.client.WebViewDelegate;
import com.cydetec.common.vr.itf.BaseVrBridgeCallback;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.InternetUtil;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.ScreenUtil;
import com.cydetec.common.vr.util.StatusUtil;
import com.cydetec.common.vr.util.Tools;
import com.cydetec.common.vr.util.VoiceUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class DefaultCommonBridgeCallback implements BaseVrBridgeCallback {

    /**
     * Prefix for actionUrl's log lines.
     */
    public static final String TAG = "VrCommonWithCallback";

    /**
     * Maps logicId, then URL path, to the values saved for that request. actionUrl fills it
     * lazily, and it is a plain HashMap with no synchronization.
     */
    private Map<String, HashMap<String, HashMap<String, Object>>> mHelperCaches = new HashMap<>();

    @Override
    public void onStart(String logicId) {
        // Each lifecycle hook passes its own name and the logicId to onStateChange; only onDestory
        // also changes this object's state.
        onStateChange("onStart", logicId);
    }

    @Override
    public void onStop(String logicId) {
        onStateChange("onStop", logicId);
    }

    @Override
    public void onPause(String logicId) {
        onStateChange("onPause", logicId);
    }

    @Override
    public void onResume(String logicId) {
        onStateChange("onResume", logicId);

    }

    @Override
    public void onDestroyView(String logicId) {
        onStateChange("onDestroyView", logicId);

    }

    @Override
    public void onDestory(Context context, String logicId) {
        onStateChange("onDestory", logicId);
        // Drops everything stored for the page, including the web view and permission callback
        // kept by /requestPermission, so a later permission result for this logicId is ignored.
        mHelperCaches.remove(logicId);
    }

    private void onStateChange(String statename, String logicId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, String logicId) {

    }

    @Override
    public boolean doRtcActionUrlInProcess(Context context, FakeWebView webview, String url, final String callbackName, VrRtcBridgeCallBack.RequestPermissionsCallback requestPermissionsCallback, String logicId) {
        // FakeWebView is used directly as the WebViewDelegate.
        return actionUrl(context, webview, url, callbackName, requestPermissionsCallback, logicId);
    }

    @Override
    public boolean doRtcActionUrl(Context context, final WebView webview, String url, final String callbackName, VrRtcBridgeCallBack.RequestPermissionsCallback requestPermissionsCallback, String logicId) {
        // A real WebView is wrapped in DefaultWebView so both entry points share actionUrl.
        return actionUrl(context, new DefaultWebView(webview), url, callbackName, requestPermissionsCallback, logicId);
    }


    /**
     * Returns true when the path is one handled here, even if no reply could be sent; returns
     * false for a null URI or context or for an unknown path.
     */
    private boolean actionUrl(final Context context, final WebViewDelegate webViewDelegate, String url, final String callbackName, VrRtcBridgeCallBack.RequestPermissionsCallback requestPermissionsCallback, String logicId) {
        VrLog.log(TAG + " actionUrl: " + url + " callback: " + callbackName);
        Uri uri = Uri.parse(url);
        // These two early exits happen before any cache entry is created.
        if (uri == null) {
            return false;
        }
        if (context == null) {
            return false;
        }

        // Entries are created for every request, whether its path is handled or not. For example,
        // logicId "p1" calling a URL with path /memoryNow leaves an empty map at
        // mHelperCaches["p1"]["/memoryNow"]. Only /requestPermission writes into that map.
        if (!mHelperCaches.containsKey(logicId)) {
            HashMap<String, HashMap<String, Object>> pathCaches = new HashMap<>();
            mHelperCaches.put(logicId, pathCaches);
        }
        HashMap<String, HashMap<String, Object>> pathCaches = mHelperCaches.get(logicId);
        if (pathCaches.get(uri.getPath()) == null) {
            pathCaches.put(uri.getPath(), new HashMap<String, Object>());
        }
        // Both lookups use uri.getPath() as the key; a URL without a path uses the key null, which
        // HashMap accepts.
        final HashMap<String, Object> stringObjectHashMap = pathCaches.get(uri.getPath());

        // Everything onRequestPermissionsResult needs is saved here. A second request from the
        // same page overwrites the first, so only the latest one gets answered.
        if (TextUtils.equals("/requestPermission", uri.getPath())) {//动态权限请求
            stringObjectHashMap.put(WEBVIEW, webViewDelegate);
            stringObjectHashMap.put(PERMISSION_CALLBACK, requestPermissionsCallback);
            stringObjectHashMap.put(JS_CALLBACK, callbackName);
            // The %1$s pattern puts the permission query value after the android.permission.
            // prefix, so permission=CAMERA asks for android.permission.CAMERA.
            String permission = Tools.formatString("android.permission.%1$s", new Object[]{uri.getQueryParameter("permission")}).toString();
            String[] permissions = new String[]{permission};
            // Request code 99 is the one onRequestPermissionsResult accepts; the page's reply is
            // sent from there, not from this branch.
            requestPermissionsCallback.doReqPermissions(permissions, 99);
            String arg = uri.getQueryParameter("des");
            // Missing des and title are stored as empty strings rather than null.
            arg = TextUtils.isEmpty(arg) ? "" : arg;
            stringObjectHashMap.put(PERMISSION_DES, arg);
            String tip = uri.getQueryParameter("title");
            tip = TextUtils.isEmpty(tip) ? "" : tip;
            stringObjectHashMap.put(PERMISSION_TIP, tip);
            return true;
        } else if (TextUtils.equals("/memoryTotal", uri.getPath())) {//获取总运行内存
            // With no web view nothing is sent, yet the path still counts as handled and true is
            // returned.
            if (webViewDelegate != null) {
                String javaScript;
                // Every value branch uses this reply shape: callbackName "cb" with value 512 loads
                // javascript:cb('512'), with the value quoted as a string.
                javaScript = "javascript:" + callbackName + "('" + MemoryUtils.getSystemTotalMemorySize(context) + "')";

                // Delegates that are Views are loaded through NBSWebLoadInstrument.loadUrl; other
                // delegates use their own loadUrl.
                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/memoryNow", uri.getPath())) {//获取当前可用内存
            if (webViewDelegate != null) {
                String javaScript;
                // Same reply as /memoryTotal, but with MemoryUtils' available memory instead of
                // the total.
                javaScript = "javascript:" + callbackName + "('" + MemoryUtils.getSystemAvailableMemorySize(context) + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getBangsHeight", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                int statusHeight = StatusUtil.getStatusBarHeight(context);
                // Replies with StatusUtil's status-bar height for the /getBangsHeight path.
                javaScript = "javascript:" + callbackName + "('" + statusHeight + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/isPortrait", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                boolean isPortrait = ScreenUtil.isPortrait(context);
                // true is sent as '1' and false as '0'.
                javaScript = "javascript:" + callbackName + "('" + (isPortrait == true ? 1 : 0) + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getVoiceMaxVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Each volume kind has a max path and a current path that pass the same selector
                // to VoiceUtils: 0 here and in /getVoiceVolume, then 1 for system, 2 for ring, 3
                // for music and 4 for alarm.
                int maxVoiceVolume = VoiceUtils.getMaxVolume(0, context);
                javaScript = "javascript:" + callbackName + "('" + maxVoiceVolume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getVoiceVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Current value for selector 0, the counterpart of /getVoiceMaxVolume.
                int volume = VoiceUtils.getVolume(0, context);
                javaScript = "javascript:" + callbackName + "('" + volume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getSystemMaxVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Selector 1, the same one /getSystemVolume uses, so the maximum and the current
                // value describe one stream.
                int maxVoiceVolume = VoiceUtils.getMaxVolume(1, context);
                javaScript = "javascript:" + callbackName + "('" + maxVoiceVolume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getSystemVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                int volume = VoiceUtils.getVolume(1, context);
                javaScript = "javascript:" + callbackName + "('" + volume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getRingMaxVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Selector 2, shared with /getRingVolume.
                int maxVoiceVolume = VoiceUtils.getMaxVolume(2, context);
                javaScript = "javascript:" + callbackName + "('" + maxVoiceVolume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getRingVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                int volume = VoiceUtils.getVolume(2, context);
                javaScript = "javascript:" + callbackName + "('" + volume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getMusicMaxVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Selector 3, shared with /getMusicVolume.
                int maxVoiceVolume = VoiceUtils.getMaxVolume(3, context);
                javaScript = "javascript:" + callbackName + "('" + maxVoiceVolume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getMusicVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                int volume = VoiceUtils.getVolume(3, context);
                javaScript = "javascript:" + callbackName + "('" + volume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getAlarmMaxVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Selector 4; its current value is handled by /getAlarmVolume, which comes after
                // /netState in this chain.
                int maxVoiceVolume = VoiceUtils.getMaxVolume(4, context);
                javaScript = "javascript:" + callbackName + "('" + maxVoiceVolume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/netState", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // This reply is InternetUtil's state string rather than a number.
                String s = InternetUtil.getNetworkState(context);
                javaScript = "javascript:" + callbackName + "('" + s + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if (TextUtils.equals("/getAlarmVolume", uri.getPath())) {
            if (webViewDelegate != null) {
                String javaScript;
                // Current value for selector 4, the counterpart of /getAlarmMaxVolume.
                int volume = VoiceUtils.getVolume(4, context);
                javaScript = "javascript:" + callbackName + "('" + volume + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else if ("/shock".equals(uri.getPath())) {
            // The duration is in seconds: duration=3 vibrates for 3000 ms, while a missing, empty
            // or non-numeric value keeps the default of 1000 ms.
            String duration = uri.getQueryParameter("duration");
            long ms = 1000;
            try {
                if (!TextUtils.isEmpty(duration)) {
                    ms = Long.parseLong(duration) * 1000;
                }
            } catch (NumberFormatException e) {
                // 非法的时长，使用默认的 1 秒
            }
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(ms);

            if (webViewDelegate != null) {
                String javaScript;
                // Replies '1' once vibrate has been called, whatever the duration.
                javaScript = "javascript:" + callbackName + "('" + 1 + "')";

                if (!(webViewDelegate instanceof View)) {
                    webViewDelegate.loadUrl(javaScript);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webViewDelegate, javaScript);
                }
            }
            return true;
        } else {
            // Unknown paths return false; the empty cache entry made above stays until onDestory.
            return false;
        }
    }


    /**
     * Answers the page's latest /requestPermission call for this logicId, using the web view,
     * callback name and texts that actionUrl stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult, boolean showDialog, String logicId) {
        // Only its own request (99) is answered here; other codes (e.g. live/join's) are not its.
        if (requestCode != 99 || !mHelperCaches.containsKey(logicId)) {
            return;
        }
        // Must match the path key actionUrl stored the request under.
        final String permissionKey = "/requestPermission";
        final HashMap<String, HashMap<String, Object>> pathCaches = mHelperCaches.get(logicId);
        HashMap<String, Object> permissionCache = pathCaches.get(permissionKey);
        if (permissionCache == null) {
            return;
        }
        String tip = (String) permissionCache.get(PERMISSION_TIP);
        String des = (String) permissionCache.get(PERMISSION_DES);
        String callback = (String) permissionCache.get(JS_CALLBACK);
        // This is the delegate saved with the request, so the reply goes back to the page that
        // asked.
        final WebViewDelegate webView = (WebViewDelegate) permissionCache.get(WEBVIEW);
        final VrRtcBridgeCallBack.RequestPermissionsCallback requestPermissionsCallback = (VrRtcBridgeCallBack.RequestPermissionsCallback) permissionCache.get(PERMISSION_CALLBACK);
        // Without a stored request callback, no reply is sent at all.
        if (requestPermissionsCallback == null) {
            return;
        }
        if (requestCode == 99) {
            String javaScript;
            // An empty grant array counts as denied. Only the first result is read, which matches
            // the single permission that actionUrl requests.
            if (grantResult.length == 0 || grantResult[0] == PackageManager.PERMISSION_DENIED) {
                if (showDialog) {
                    // With showDialog, the '0' reply waits until the dialog calls back, whatever
                    // which reports; the dialog gets the stored tip, des and callback name.
                    requestPermissionsCallback.showPermissionsDialog(tip, des, callback, new VrRtcBridgeCallBack.PermissionDialogCallBack() {
                        @Override
                        public void call(int which) {
                            if (webView != null) {
                                String javaScript;
                                javaScript = "javascript:" + callback + "('" + 0 + "')";
                                if (!(webView instanceof View)) {
                                    webView.loadUrl(javaScript);
                                } else {
                                    NBSWebLoadInstrument.loadUrl((View) webView, javaScript);
                                }
                            }
                        }
                    });
                } else {
                    // Without the dialog, the denial is answered at once with '0'.
                    if (webView != null) {
                        javaScript = "javascript:" + callback + "('" + 0 + "')";
                        if (!(webView instanceof View)) {
                            webView.loadUrl(javaScript);
                        } else {
                            NBSWebLoadInstrument.loadUrl((View) webView, javaScript);
                        }
                    }
                }
            } else if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                // A granted permission is answered with '1'.
                if (webView != null) {
                    javaScript = "javascript:" + callback + "('" + 1 + "')";
                    if (!(webView instanceof View)) {
                        webView.loadUrl(javaScript);
                    } else {
                        NBSWebLoadInstrument.loadUrl((View) webView, javaScript);
                    }
                }
            } else {
                // Any other grant value is answered with '0', the same as a denial.
                if (webView != null) {
                    javaScript = "javascript:" + callback + "('" + 0 + "')";
                    if (!(webView instanceof View)) {
                        webView.loadUrl(javaScript);
                    } else {
                        NBSWebLoadInstrument.loadUrl((View) webView, javaScript);
                    }

                }
            }
        }
    }
}
