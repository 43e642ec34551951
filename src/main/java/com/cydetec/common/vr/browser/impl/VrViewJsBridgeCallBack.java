/*
 * Routes bridge requests from a web page by the host and path of their action URL, passing them
 * through a chain of handlers until one reports that it handled the request. Replies go back to
 * the page by calling the named JavaScript function through the view, with "1" or "0" for success
 * or failure, or with data. mBridgeCaches keeps the last action URL and function name for some
 * paths. Later native events use these entries to call page listeners (web view state and errors),
 * to replay a join, to pass a window-state request to a fragment attached later, and to answer a
 * login once the activity result arrives. After checkClose the instance holds no references and
 * its cache map is null.
 */
package com.cydetec.common.vr.browser.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydetec.common.vr.VrFragmentCallBack;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.browser.BaseJsBridgeCallBack;
import com.cydetec.common.vr.browser.WebViewError;
import com.cydetec.common.vr.browser.WebViewState;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.SchemeUtil;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.calroto.vr.R;

import java.util.HashMap;
import java.util.Map;

/**
 * js 回调
 **/
public class VrViewJsBridgeCallBack implements BaseJsBridgeCallBack {

    /**
     * These are the keys inside each mBridgeCaches entry.
     */
    private static final String FUNC_NAME = "funcName";
    private static final String ACTION_URL = "actionUrl";

    /**
     * Marks where a request came from. Only FROM_NATIVE_AUTO changes behaviour: it skips
     * callAndBackFilter, so a native replay neither removes nor rewrites the cache. FROM_FEED and
     * FROM_LISTEN are handled the same way.
     */
    private static final int FROM_NATIVE_AUTO = 0;
    private static final int FROM_FEED = 1;
    private static final int FROM_LISTEN = 2;

    // 登录请求的 requestCode
    private static final int REQUEST_CODE_LOGIN_VR_VIEW = VrBase.REQUEST_LOGIN_CODE;

    /**
     * Message codes used to forward "common" and "live" host actions to the
     * OnHandlerActionListener.
     */
    private static final int WHAT_VR_CALL_BACK_COMMON = VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON;
    private static final int WHAT_VR_CALL_BACK_LIVE = VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC;

    /**
     * The cache map is keyed by URI path, for example "/join" maps to {actionUrl, funcName}.
     */
    private VrView mVrView;
    private OnHandlerActionListener mListener;
    private OnHandlerActionListener.CallBack mOnHandlerActionListenerCallBack;
    private VrJsBridgeCallBack mVrJsBridgeCallBack;
    private VrFragmentCallBack mVrFragmentCallBack;
    private String mLogicId;
    private WebView mWebView;
    private WebViewState mWebViewState;

    //只有那状态发生改变 也就是先缓存 然后通过Native触发js的监听回调  所以没有触发前应该只需要缓存一次
    private Map<String, HashMap<String, String>> mBridgeCaches = new HashMap<>();

    private VrViewJsBridgeCallBack() {
    }

    /**
     * Reads vrView.getWebView() at once, so vrView must not be null. The fragment callback is
     * attached afterwards through setVrFragmentCallBack.
     */
    public VrViewJsBridgeCallBack(VrView vrView, OnHandlerActionListener listener, OnHandlerActionListener.CallBack listenerCallBack, VrJsBridgeCallBack vrJsBridgeCallBack, String logicId) {
        mVrView = vrView;
        mWebView = vrView.getWebView();
        mListener = listener;
        mOnHandlerActionListenerCallBack = listenerCallBack;
        mVrJsBridgeCallBack = vrJsBridgeCallBack;
        mLogicId = logicId;
    }

    @Override
    public void callAndBackfeed(String actionUrl, String functionName) {
        VrLog.d("callAndBackfeed actionUrl = %s functionName = %s mVrFragmentCallBack = %s", VrLog.hideUserSig(actionUrl), functionName, mVrFragmentCallBack);
        if (mVrView != null) {
            mVrView.reportBridgeDebugInfo("callAndBackfeed", actionUrl + " functionName: " + functionName);
            callAndBack(actionUrl, functionName, FROM_FEED);
        }
    }

    private void callAndBack(String actionUrl, final String functionName, int from) {

        try {
            Uri uri = Uri.parse(actionUrl);
            if (uri == null) {
                return;
            }
            // The filter runs before any handler, so the cache is updated even when no handler
            // accepts the URL.
            callAndBackFilter(actionUrl, functionName, uri, from);
            if (callAndBackBySelf(actionUrl, functionName, uri)) {
                return;
            }

            if (callAndBackByFragment(actionUrl, functionName, uri)) {
                return;
            }

            if (callAndBackByCommon(actionUrl, functionName, uri)) {
                return;
            }

            if (callAndBackByLive(actionUrl, functionName, uri)) {
                return;
            }

            if (callAndBackByApp(actionUrl, functionName, uri)) {
                return;
            }

        } catch (Exception e) {
            VrLog.d(e, "callAndBack %s", actionUrl);
            if (mVrView != null) {
                mVrView.call(functionName, "0");
            }
        }
    }

    /**
     * Every page request first drops the cached entry for its path. Only "/changeWebWindowState"
     * and "/join" are stored again here. Other cached paths such as "/webViewState" or "/login"
     * are stored again by their own handlers afterwards.
     */
    private void callAndBackFilter(String actionUrl, final String functionName, Uri uri, int from) {
        if (from == FROM_NATIVE_AUTO) {
            return;
        }
        mBridgeCaches.remove(uri.getPath());
        if (TextUtils.equals("/changeWebWindowState", uri.getPath()) || TextUtils.equals("/join", uri.getPath())) {

            HashMap<String, String> cache = new HashMap<>();
            cache.put(ACTION_URL, actionUrl);
            cache.put(FUNC_NAME, functionName);
            mBridgeCaches.put(uri.getPath(), cache);
        }
    }

    /**
     * Returns false only when no app callback is set. In that case nothing answers the page.
     * Otherwise this is the catch-all: a few "common" paths are handled here, and every other URL
     * goes to onActionUrlWithCallBack, with true returned.
     */
    private boolean callAndBackByApp(String actionUrl, final String functionName, Uri uri) {
        if (mVrJsBridgeCallBack != null) {

            Context context = mVrView.getActivity();

            if (TextUtils.equals("common", uri.getHost())) {
                if (TextUtils.equals("/actionShare", uri.getPath())) {
                    String parValue = uri.getQueryParameter("sharePublicEntity");
                    // An empty or missing parameter answers "0" without calling the app callback.
                    // The same holds for actionRouter.
                    if (!TextUtils.isEmpty(parValue)) {
                        mVrJsBridgeCallBack.doShare(context, parValue);
                        mVrView.call(functionName, "1");
                        mVrView.reportBridgeDebugInfo("actionShareInNative", parValue);
                    } else {
                        mVrView.call(functionName, "0");
                    }
                    return true;
                } else if (TextUtils.equals("/actionRouter", uri.getPath())) {
                    String parValue = uri.getQueryParameter("router");
                    if (!TextUtils.isEmpty(parValue)) {
                        mVrJsBridgeCallBack.doRouter(context, parValue);
                        mVrView.call(functionName, "1");
                        mVrView.reportBridgeDebugInfo("actionRouter", parValue);
                    } else {
                        mVrView.call(functionName, "0");
                    }
                    return true;
                } else if (TextUtils.equals("/getDeviceInfo", uri.getPath())) {
                    // Returns the same static data that callBackStaticData sends.
                    mVrView.call(functionName, mVrJsBridgeCallBack.getStaticData());
                    return true;
                } else if (TextUtils.equals("/detectMicro", uri.getPath())) {
                    Map<String, String> params = new HashMap<>();
                    params.put("title", context.getString(R.string.cl_permission_tip));
                    params.put("des", context.getString(R.string.cl_permission_des));
                    params.put("permission", "RECORD_AUDIO");
                    // Rewrites the request into a "/requestPermission" URL for audio recording,
                    // with a localized title and description. The new URL then re-enters the whole
                    // chain as a page request, which also clears any cache entry at the new path.
                    actionUrl = SchemeUtil.changeTargetBridge(uri, "/requestPermission", params);
                    callAndBack(actionUrl, functionName, FROM_FEED);
                    return true;
                } else if (TextUtils.equals("/getUserInfo", uri.getPath())) {
                    mVrView.call(functionName, mVrJsBridgeCallBack.getUserInfo());
                    return true;
                } else if (TextUtils.equals("/login", uri.getPath())) {
                    // The result is delivered through the CallBackBlock. The request is also
                    // cached under "/login" so that onActivityResult can find the function name
                    // when the login activity returns.
                    mVrJsBridgeCallBack.requestLogin(context, mVrView.getUrl(), REQUEST_CODE_LOGIN_VR_VIEW, new CallBackBlock() {
                        @Override
                        public void onFinished(String result) {
                            mVrView.call(functionName, result);
                        }
                    });
                    HashMap<String, String> cache = new HashMap<>();
                    cache.put(ACTION_URL, actionUrl);
                    cache.put(FUNC_NAME, functionName);
                    mBridgeCaches.put(uri.getPath(), cache);
                    return true;
                } else if (TextUtils.equals("/openWebView", uri.getPath())) {
                    // No branch sends a reply to functionName. "Append" opens a new web view
                    // through the in-process info listener when that is initialized, and through
                    // VrBase's listener otherwise. "Replace" and "Single" both load the URL into
                    // the current view. Any other value is ignored but still counts as handled.
                    String way = uri.getQueryParameter("way");
                    String url = uri.getQueryParameter("url");
                    if (TextUtils.equals("Append", way)) {
                        //TODO 预留 暂时以打开新 h5 的形式处理
                        if (VrBaseInProcess.isInit()) {
                            VrBaseInProcess.getInfoListener().reOpenVrWebView(url, false);
                        }else {
                            VrBase.getInfoListener().reOpenVrWebView(url, false);
                        }
                    } else if (TextUtils.equals("Replace", way)) {
                        mVrView.load(url);
                    } else if (TextUtils.equals("Single", way)) {
                        mVrView.load(url);
                    }
                    return true;
                }
            }

            // Hands every remaining URL to the app, which answers asynchronously through the
            // block.
            mVrJsBridgeCallBack.onActionUrlWithCallBack(context, actionUrl, functionName, new CallBackBlock() {
                @Override
                public void onFinished(String result) {
                    mVrView.call(functionName, result);
                }
            }, mOnHandlerActionListenerCallBack);
            return true;
        }
        return false;
    }

    /**
     * Answers requests that need only local state, or registers page listeners. It returns false
     * for any other host or path.
     */
    private boolean callAndBackBySelf(String actionUrl, final String functionName, Uri uri) {

        if (TextUtils.equals("common", uri.getHost())) {
            if (TextUtils.equals("/wsConnectionId", uri.getPath())) {
                String connectionId = KeepAliveService.getInstance().getConnectionId();
                mVrView.call(functionName, connectionId);
                return true;
            } else if (TextUtils.equals("/restartHistoryUrl", uri.getPath())) {//继恢复历史浏览的Url
                // A null or empty history answers "[]".
                if (VrBase.getVrHistory() == null || VrBase.getVrHistory().length() == 0) {
                    mVrView.call(functionName, "[]");
                } else {
                    mVrView.call(functionName, VrBase.getVrHistory().toString());
                }
                return true;
            } else if (TextUtils.equals("/webViewState", uri.getPath())) {//Web页面状态 返回大小最小化是否激活中，屏幕旋转的方向
                // This only registers a listener and sends no immediate reply. listenWebViewState
                // calls the function later. "/webViewError" works the same way with
                // listenWebViewError.
                HashMap<String, String> cache = new HashMap<>();
                cache.put(ACTION_URL, actionUrl);
                cache.put(FUNC_NAME, functionName);
                mBridgeCaches.put(uri.getPath(), cache);
                return true;
            } else if (TextUtils.equals("/webViewError", uri.getPath())) {//Web渲染错误信息
                HashMap<String, String> cache = new HashMap<>();
                cache.put(ACTION_URL, actionUrl);
                cache.put(FUNC_NAME, functionName);
                mBridgeCaches.put(uri.getPath(), cache);
                return true;
            } else if (TextUtils.equals("/bridgeEvent", uri.getPath())) {// the page's function for native events (share clicks)
                // Registers the function and view globally on VrBase instead of in this instance's
                // cache.
                VrBase.setBridgeEventCallback(functionName, mVrView);
                return true;
            } else if (TextUtils.equals("/getWebViewState", uri.getPath())) {
                // Creates a default state if none has been reported yet, so the page always gets a
                // JSON object.
                if (mWebViewState == null) {
                    mWebViewState = new WebViewState();
                }
                mVrView.call(functionName, mWebViewState.toJsonString());
                return true;
            }
        }

        return false;
    }

    /**
     * Updates one field of the cached state. "active" and "minimized" go through Integer.parseInt,
     * so a non-numeric value throws NumberFormatException. An unknown key changes nothing but
     * still sends the current state. For example, ("active","1") sets active to 1 and, if
     * "/webViewState" is registered, calls the page with the updated JSON.
     */
    public void listenWebViewState(String key, String value) {
        if (mWebViewState == null) {
            mWebViewState = new WebViewState();
        }
        if (TextUtils.equals(key, "active")) {
            mWebViewState.setActive(Integer.parseInt(value));
        } else if (TextUtils.equals(key, "orientation")) {
            mWebViewState.setOrientation(value);
        } else if (TextUtils.equals(key, "minimized")) {
            mWebViewState.setMinimized(Integer.parseInt(value));
        }
        HashMap<String, String> map = mBridgeCaches.get("/webViewState");
        if (map != null) {
            doListenCallBack("/webViewState", mWebViewState.toJsonString());
        }
    }

    /**
     * Does nothing when the page has not registered the given path.
     */
    private void doListenCallBack(String bridgeCache, String value) {
        HashMap<String, String> map = mBridgeCaches.get(bridgeCache);
        if (map == null) {
            return;
        }
        String functionName = map.get(FUNC_NAME);
        mVrView.call(functionName, value);
    }

    public void listenWebViewError(WebViewError webViewError) {
        if (webViewError == null) {
            return;
        }
        doListenCallBack("/webViewError", webViewError.toJsonString());
    }

    /**
     * Returns false when no fragment callback is attached, so requests fall through to the common
     * and live handlers.
     */
    private boolean callAndBackByFragment(String actionUrl, final String functionName, Uri uri) {
        return mVrFragmentCallBack != null && mVrFragmentCallBack.onCallAndBack(uri, functionName);
    }

    /**
     * For the "live" host, when the in-process side is initialized and a listener exists, the
     * action URL is packed into a message together with the callback name, the current page URL
     * and the logic id, and the listener's boolean answer decides whether the request was handled.
     * Otherwise the RTC bridge callback on VrBase is used. If neither is available the result is
     * false and the request reaches callAndBackByApp.
     */
    private boolean callAndBackByLive(String actionUrl, final String functionName, Uri uri) {
        if (TextUtils.equals("live", uri.getHost())) {
            if (VrBaseInProcess.isInit() && mListener != null) {
                Message msg = MessageUtils.fillMsg(WHAT_VR_CALL_BACK_LIVE, actionUrl);
                Bundle bundle = msg.getData();
                bundle.putString("callback", functionName);
                bundle.putString("url", mWebView.getUrl());
                bundle.putString("logicId", mLogicId);
                msg.setData(bundle);
                Object obj = mListener.actionWithCallBack(msg, mOnHandlerActionListenerCallBack);
                return MessageUtils.getMsgValBoolean(obj);
            } else if (VrBase.getVrRtcBridgeCallback() != null) {
                return VrBase.getVrRtcBridgeCallback().doRtcActionUrl(mVrView.getActivity(), mWebView, actionUrl, functionName, mVrView, mLogicId);
            }
        }
        return false;
    }

    /**
     * Same route as callAndBackByLive, but with the common message code and VrBase's common
     * callback. A "common" request reaches the app's own paths in callAndBackByApp only when this
     * returns false.
     */
    private boolean callAndBackByCommon(String actionUrl, final String functionName, Uri uri) {
        if (TextUtils.equals("common", uri.getHost())) {
            if (VrBaseInProcess.isInit() && mListener != null) {
                Message msg = MessageUtils.fillMsg(WHAT_VR_CALL_BACK_COMMON, actionUrl);
                Bundle bundle = msg.getData();
                bundle.putString("callback", functionName);
                bundle.putString("url", mWebView.getUrl());
                bundle.putString("logicId", mLogicId);
                msg.setData(bundle);
                Object obj = mListener.actionWithCallBack(msg, mOnHandlerActionListenerCallBack);
                return MessageUtils.getMsgValBoolean(obj);
            } else if (VrBase.getVrCommonWithCallback() != null) {
                return VrBase.getVrCommonWithCallback().doRtcActionUrl(mVrView.getActivity(), mWebView, actionUrl, functionName, mVrView, mLogicId);
            }
        }
        return false;
    }

    /**
     * 原始的侦听
     *
     * @param actionUrl
     * @param functionName
     */
    @Override
    public void callAndListen(String actionUrl, String functionName) {
        if (mVrView != null) {
            mVrView.reportBridgeDebugInfo("callAndListen", actionUrl + " functionName: " + functionName);
            callAndBack(actionUrl, functionName, FROM_LISTEN);
        }
    }

    @Override
    public void callBackStaticData(String funcName) {
        if (mVrJsBridgeCallBack != null) {
            String arg = mVrJsBridgeCallBack.getStaticData();
            if (mVrView != null) {
                mVrView.call(funcName, arg);
            }
        }
    }

    /**
     * Replays a "/changeWebWindowState" request that the page made before any fragment was
     * attached, so the new fragment applies it. Passing null only detaches the fragment.
     */
    public void setVrFragmentCallBack(VrFragmentCallBack vrFragmentCallBack) {
        mVrFragmentCallBack = vrFragmentCallBack;
        HashMap<String, String> map = mBridgeCaches.get("/changeWebWindowState");
        if (map != null && mVrFragmentCallBack != null) {
            String actionUrl = map.get(ACTION_URL);
            if (!TextUtils.isEmpty(actionUrl)) {
                mVrFragmentCallBack.onActionUrl(actionUrl);
            }
        }
    }

    /**
     * Drops every reference and sets the cache map to null. Once this has run, any method that
     * reads mBridgeCaches throws.
     */
    public void checkClose() {
        mLogicId = null;
        mVrJsBridgeCallBack = null;
        mVrView = null;
        mWebView = null;
        mWebViewState = null;
        mListener = null;
        mOnHandlerActionListenerCallBack = null;
        mVrFragmentCallBack = null;
        mBridgeCaches.clear();
        mBridgeCaches = null;
    }

    /**
     * Replays the cached "/join" request as FROM_NATIVE_AUTO. The filter is skipped, the cache
     * entry stays, and the answer goes to the page function that made the original join.
     */
    public void checkReConnectLive() {
        HashMap<String, String> map = mBridgeCaches.get("/join");
        if (map != null) {
            String actionUrl = map.get(ACTION_URL);

            String functionName = map.get(FUNC_NAME);
            mVrView.reportBridgeDebugInfo("checkReConnectLive", actionUrl + " functionName: " + functionName);
            callAndBack(actionUrl, functionName, FROM_NATIVE_AUTO);
        }
    }

    /**
     * Maps the login result: RESULT_OK gives "1", RESULT_CANCELED gives "-1", and any other code
     * gives "0". The answer goes to the function cached under "/login".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_VR_VIEW) {
            HashMap<String, String> map = mBridgeCaches.get("/login");
            final String functionName = map.get(FUNC_NAME);
            String arg = resultCode == Activity.RESULT_OK ? "1" : resultCode == Activity.RESULT_CANCELED ? "-1" : "0";
            mVrView.call(functionName, arg);
        }
    }
}
