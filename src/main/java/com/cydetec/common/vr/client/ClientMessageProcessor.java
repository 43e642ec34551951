/*
 * Dispatches a message from a client by its what code to static VrBase state, to registered bridge
 * callbacks or to RtcUri, and builds a reply with MessageUtils.fillMsg that carries the same code
 * and a result value. Results that must reach page JavaScript later go through
 * FakeWebView.loadUrl, which turns them into HOST_LOADURL messages on the same CallBack.
 * Permission requests from the RTC bridge travel back the same way through PermissionCallBack.
 * Most handled cases pass the original message to callBack.back before returning. A null return
 * means no reply.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.server.FakeWebSettings;
import com.cydetec.common.vr.util.MessageUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Locale;

/**
 * 客户端消息分发，收到消息后通过callback通知客户端
 */
@NBSInstrumented
public class ClientMessageProcessor {

    /**
     * Returns the reply message, or null for unknown codes, for cases that break, and for bridge
     * cases whose callback is not registered. callBack must be non-null, since nearly every case
     * calls it.
     */
    public static Message processMessageFromClient(Message msg, OnHandlerActionListener.CallBack callBack, final Context context) {
        Message info = null;
        // Read once for every case. It serves as the action URL for the RTC, common, callback and
        // login cases.
        String urlValue = MessageUtils.getMsgVal(msg);
        VrLog.log("on Receive Message: " + msg.what + "  url:" + urlValue);
        // Stays empty unless the bundle carries a non-null "url". It becomes the value
        // FakeWebView.getUrl reports for callbacks created in that case.
        String url = "";
        switch (msg.what) {
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_STATICDATA:
                Gson gson = new Gson();
                // Serialized to a JSON string so the reply carries a plain string value.
                String data = gson.toJson(VrBase.getStaticData());
                info = MessageUtils.fillMsg(msg.what, data);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_INSMALL:
                Boolean isInSmall = MessageUtils.getMsgValBoolean(msg);
                String logicId = msg.getData().getString("logicId");
                VrBase.setInSmallModel(isInSmall, logicId);
                info = MessageUtils.fillMsg(msg.what, Boolean.TRUE);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT:
                if (VrBase.getVrRtcBridgeCallback() != null) {
                    String rtcLogicId = msg.getData().getString("logicId");
                    // Unlike the VR RTC case, the FakeWebView gets an empty URL and no JS callback
                    // name is passed. The bridge's boolean becomes the reply value, and the reply
                    // is false when no bridge is registered.
                    boolean result = VrBase.getVrRtcBridgeCallback().doRtcActionUrlInProcess(context, new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT, ""), urlValue, null, new PermissionCallBack(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT), rtcLogicId);
                    info = MessageUtils.fillMsg(msg.what, result);
                } else {
                    info = MessageUtils.fillMsg(msg.what, false);
                }
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC:
                if (VrBase.getVrRtcBridgeCallback() != null) {
                    Bundle bundle = msg.getData();
                    String callback = bundle.getString("callback");
                    String liveUrl = bundle.getString("url");
                    String liveLogicId = bundle.getString("logicId");
                    // When the bundle has no "url", url stays "" rather than null.
                    if (liveUrl != null) {
                        url = liveUrl;
                    }
                    // The callback name lets the bridge answer the page through the FakeWebView,
                    // which forwards the script as a HOST_LOADURL message tagged with this case's
                    // code.
                    boolean result = VrBase.getVrRtcBridgeCallback().doRtcActionUrlInProcess(context, new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC, url), urlValue, callback, new PermissionCallBack(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC), liveLogicId);
                    info = MessageUtils.fillMsg(msg.what, result);
                } else {
                    info = MessageUtils.fillMsg(msg.what, false);
                }
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON:
                // Same flow as the VR RTC case, but routed to the common-with-callback handler
                // instead of the RTC bridge.
                if (VrBase.getVrCommonWithCallback() != null) {
                    Bundle commonBundle = msg.getData();
                    String commonCallback = commonBundle.getString("callback");
                    String commonUrl = commonBundle.getString("url");
                    String commonLogicId = commonBundle.getString("logicId");
                    if (commonUrl != null) {
                        url = commonUrl;
                    }
                    boolean result = VrBase.getVrCommonWithCallback().doRtcActionUrlInProcess(context, new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON, url), urlValue, commonCallback, new PermissionCallBack(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON), commonLogicId);
                    info = MessageUtils.fillMsg(msg.what, result);
                } else {
                    info = MessageUtils.fillMsg(msg.what, false);
                }
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_ONREQUESTPERMISSIONSRESULT:
                Bundle resultBundle = msg.getData();
                if (resultBundle != null) {
                    // Missing keys read as Bundle defaults: 0 for the code, null for the arrays,
                    // false for isAlwaysDeny.
                    int requestCode = resultBundle.getInt("requestCode");
                    String[] permissions = resultBundle.getStringArray("permissions");
                    int[] grantResults = resultBundle.getIntArray("grantResults");
                    boolean isAlwaysDeny = resultBundle.getBoolean("isAlwaysDeny");
                    String resultLogicId = resultBundle.getString("logicId");
                    VrBase.onRequestPermissionsResult(requestCode, permissions, grantResults, isAlwaysDeny, resultLogicId);
                }
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            // The lifecycle cases from here down to ONDESTORY each forward the view's logicId to
            // the matching VrBase hook and always reply true. Only onDestroy also receives the
            // context.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORYVIEW:
                VrBase.onDestroyView(msg.getData().getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTART:
                VrBase.onStart(msg.getData().getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTOP:
                VrBase.onStop(msg.getData().getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONPAUSE:
                VrBase.onPause(msg.getData().getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONRESUME:
                VrBase.onResume(msg.getData().getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORY:
                VrBase.onDestroy(context, msg.getData().getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_ONACTIVITYRESULT:
                Bundle resultData = msg.getData();
                int requestCode = resultData.getInt("requestCode");
                int resultCode = resultData.getInt("resultCode");
                // Null when the sender put no "data" parcelable in the bundle.
                Intent resultIntent = resultData.getParcelable("data");
                VrBase.onActivityResult(requestCode, resultCode, resultIntent, resultData.getString("logicId"));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            // Acknowledged through callBack but leaves the switch with break, so the method
            // returns null and no reply.
            case VrBase.MESSAGE_KEY_CALL_BACK_ONKEYDOWN:
                Bundle bundle = msg.getData();
                int keyCode = bundle.getInt("keyCode");
                KeyEvent event = (KeyEvent) bundle.getParcelable("event");
                callBack.back(msg);
                break;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_USERAGENT:
                // Reads the same message value as urlValue and stores it as the current user
                // agent.
                VrBase.setCurrentUa(MessageUtils.getMsgVal(msg));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            // No reply is built here. The bridge's result reaches the page only through
            // onFinished, and only when a callback name was given.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK:
                String callbackBack = msg.getData().getString("callback");
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    VrBase.getVrJsBridgeCallBack().onActionUrlWithCallBack(context, urlValue, callbackBack, new CallBackBlock() {
                        @Override
                        public void onFinished(String suc) {
                            if (!TextUtils.isEmpty(callbackBack)) {
                                String jsMethod = "javascript:" + callbackBack + "('" + escapeJsString(suc)
                                        + "')";
                                new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK, "").loadUrl(jsMethod);
                            }
                        }
                    }, null);
                }
                callBack.back(msg);
                break;
            // Neither calls callBack.back nor builds a reply, so the client always gets null here.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_QUIT_VR:
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    VrBase.getVrJsBridgeCallBack().onExitVr();
                }
                break;
            // Replies true and acknowledges only when a JS bridge is registered. Without one, the
            // case breaks with no callBack.back and returns null.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN:
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    Bundle loginBundle = msg.getData();
                    String loginCallback = loginBundle.getString("callback");
                    int loginRequestCode = loginBundle.getInt("requestCode");
                    VrBase.getVrJsBridgeCallBack().requestLogin(context, urlValue, loginRequestCode, new CallBackBlock() {
                        @Override
                        public void onFinished(String suc) {
                            // The login result is delivered asynchronously to the named page
                            // callback, in the same javascript: form as the callback case.
                            if (!TextUtils.isEmpty(loginCallback)) {
                                String jsMethod = "javascript:" + loginCallback
                                        + "('" + escapeJsString(suc) + "')";
                                new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN, "").loadUrl(jsMethod);
                            }
                        }
                    });
                    info = MessageUtils.fillMsg(msg.what, true);
                    callBack.back(msg);
                    return info;
                }
                break;
            // The reply value is the bridge's user info string. Without a bridge the client gets
            // null and no acknowledgement.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_INFO:
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    String userinfo = VrBase.getVrJsBridgeCallBack().getUserInfo();
                    info = MessageUtils.fillMsg(msg.what, userinfo);
                    callBack.back(msg);
                    return info;
                }
                break;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_UPDATE_SERVER_RELEASE_TOAPP:
                // Stores the server release string in RtcUri, where later RTC requests can read
                // it.
                RtcUri.setServerRelease(MessageUtils.getMsgVal(msg));
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            // The app id reaches the page only through the named JS callback. The reply itself
            // just carries true.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_APPID:
                Bundle appidBundle = msg.getData();
                String jsCallback = appidBundle.getString("callback");
                String appIdUrl = appidBundle.getString("url");
                if (appIdUrl != null) {
                    url = appIdUrl;
                }
                // Escaped before being embedded, so an app id containing quotes or backslashes
                // cannot break the generated script.
                String appId = VrBase.getAppId();
                if (!TextUtils.isEmpty(jsCallback)) {
                    String jsMethod = "javascript:" + jsCallback + "('" + escapeJsString(appId)
                            + "')";
                    new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_APPID, url).loadUrl(jsMethod);
                }

                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_EXT_DATA:
                Bundle getExtDataBundle = msg.getData();
                String getExtDataCallback = getExtDataBundle.getString("callback");
                String extDataUrl = getExtDataBundle.getString("url");
                if (extDataUrl != null) {
                    url = extDataUrl;
                }
                // Pushed to the page in the same way as the app id. The reply carries only true,
                // not the data.
                String extData = VrBase.getExtCallback().extData();
                if (!TextUtils.isEmpty(getExtDataCallback)) {
                    String jsMethod = "javascript:" + getExtDataCallback + "('"
                            + escapeJsString(extData) + "')";
                    new FakeWebView(callBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_EXT_DATA, url).loadUrl(jsMethod);
                }
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            // Asks any listening VrActivityForResult to close through a local broadcast. The reply
            // is true even when there is no application context and nothing is sent.
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_CLOSE_VRACTIVITY_FORRESULT:
                if (VrBase.getApplicationContext() != null) {
                    Intent closeActivityIntent = new Intent();
                    closeActivityIntent.setAction(VrActivityForResult.ACTION_CLOSE);
                    LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).sendBroadcast(closeActivityIntent);
                }
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER:
                Bundle routerBundle = msg.getData();
                if (routerBundle != null) {
                    // May be null when the bundle has no "router" key. It is passed to the bridge
                    // unchanged.
                    String uri = routerBundle.getString("router");
                    if (VrBase.getVrJsBridgeCallBack() != null) {
                        VrBase.getVrJsBridgeCallBack().doRouter(context, uri);
                    }
                }
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE:
                Bundle shareBundle = msg.getData();
                if (shareBundle != null) {
                    // May be null when the bundle has no "shareEntity" key. It is passed to the
                    // bridge unchanged.
                    String shareEntity = shareBundle.getString("shareEntity");
                    if (VrBase.getVrJsBridgeCallBack() != null) {
                        VrBase.getVrJsBridgeCallBack().doShare(context, shareEntity);
                    }
                }
                info = MessageUtils.fillMsg(msg.what, true);
                callBack.back(msg);
                return info;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_AGENT:
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    // The client's current user agent is wrapped in FakeWebSettings so the bridge
                    // can derive its own string from it. The bridge's result becomes the reply
                    // value.
                    String settingsUserAgent = MessageUtils.getMsgVal(msg);
                    FakeWebSettings fakeWebSettings = new FakeWebSettings(settingsUserAgent);
                    String userAgent = VrBase.getVrJsBridgeCallBack().getUserAgent(fakeWebSettings);
                    info = MessageUtils.fillMsg(msg.what, userAgent);
                    callBack.back(msg);
                    return info;
                }
                break;
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL:
                // Acknowledges with true when a JS bridge is registered but does not call it, and
                // returns null otherwise.
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    info = MessageUtils.fillMsg(msg.what, true);
                    callBack.back(msg);
                    return info;
                }
                break;
            default:
                break;
        }
        // Reached by unknown codes and by every case that leaves the switch with break.
        return null;
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Covers control characters below 0x20, quotes and backslash, which can end or corrupt
            // the literal. It also covers %, < and >, which carry meaning in URL and HTML text,
            // and U+2028/U+2029, which count as line terminators in JavaScript.
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns the RTC bridge's permission requests into messages back to the client. orionTarget
     * records the message code of the case that created this object, so the client can route the
     * answer.
     */
    private static class PermissionCallBack implements VrRtcBridgeCallBack.RequestPermissionsCallback {
        private OnHandlerActionListener.CallBack mCallBack;
        private int mOrionTarget;

        public PermissionCallBack(OnHandlerActionListener.CallBack callBack, int orionTarget) {
            mCallBack = callBack;
            mOrionTarget = orionTarget;
        }

        @Override
        public void doReqPermissions(String[] permissions, int requestPermissionCode) {
            // The requested permissions and request code travel in the bundle. The client is
            // expected to answer later with an ONREQUESTPERMISSIONSRESULT message.
            Message req = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION);
            Bundle b = new Bundle();
            b.putInt("requestCode", requestPermissionCode);
            b.putStringArray("permissions", permissions);
            b.putInt("orionTarget", mOrionTarget);
            req.setData(b);
            mCallBack.back(req);
        }

        @Override
        public void showPermissionsDialog(String title, String des, String funcName, VrRtcBridgeCallBack.PermissionDialogCallBack back) {
            Message req = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION_DIALOG);
            Bundle b = new Bundle();
            b.putString("title", title);
            b.putString("des", des);
            b.putString("funcName", funcName);
            b.putInt("orionTarget", mOrionTarget);
            req.setData(b);
            mCallBack.back(req);
        }
    }
}
