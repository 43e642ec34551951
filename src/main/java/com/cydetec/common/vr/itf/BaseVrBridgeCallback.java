/*
 * Declares the JSbridge handler used by both the VrWebviewActivity process and the RTC process.
 * Page lifecycle events and permission or activity results arrive with a logicId naming the page.
 * Two dispatch methods take a bridge URL, one for a FakeWebView and one for a real WebView. The
 * string constants are keys that implementations use to store per-request data.
 */
package com.cydetec.common.vr.itf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cydetec.common.vr.client.FakeWebView;

/**
 * 描述：抽取一个公共的 JSbridge Callback
 * VrWebviewActivity 所在进程和 RTC 进程中的 JSbridge 都可以通过它来处理
 * 一般而言定制化的部分逻辑都封装到 Activity 或者 Callback 中进行
 */
public interface BaseVrBridgeCallback {
    //进程中的 JSbridge 调用的key
    String PERMISSION_CALLBACK = "permissioncallback";
    /**
     * DefaultCommonBridgeCallback stores the permission title, description, JS callback name,
     * request callback and web view under these keys in a per-path cache map.
     */
    String PERMISSION_TIP = "permissiontip";
    String PERMISSION_DES = "permissiondes";
    String JS_CALLBACK = "jscallback";
    String ACTION = "jsaction";
    String WEBVIEW = "webview";


    void onStart(String logicId);

    void onStop(String logicId);

    void onPause(String logicId);

    void onResume(String logicId);

    void onDestroyView(String logicId);

    void onDestory(Context context, String logicId);

    void onActivityResult(int requestCode, int resultCode, Intent data, String logicId);

    /**
     * In DefaultCommonBridgeCallback, showDialog decides whether a denial is explained in a dialog
     * before the page receives its answer.
     */
    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, boolean showDialog, String logicId);

    /**
     * TRTC 进程中的 JSbridge
     */
    boolean doRtcActionUrlInProcess(Context context, FakeWebView webView, String url, String callback, VrRtcBridgeCallBack.RequestPermissionsCallback requestPermissionsCallback, String logicId);

    //申请权限的回调
    interface RequestPermissionsCallback {
        /**
         * The dispatch methods below take VrRtcBridgeCallBack.RequestPermissionsCallback, not this
         * nested type.
         */
        void doReqPermissions(String[] permissions, int requestCode, String ua);
    }

    /**
     * RTC 进程中的 JSbridge
     */
    boolean doRtcActionUrl(Context context, WebView webView, String url, String callback, VrRtcBridgeCallBack.RequestPermissionsCallback requestPermissionsCallback, String logicId);

}
