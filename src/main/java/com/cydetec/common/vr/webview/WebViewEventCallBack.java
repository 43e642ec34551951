/*
 * Callbacks the VR webview activity implements for page loads, script evaluation, and bridge and
 * event debug reports.
 */
package com.cydetec.common.vr.webview;

import android.webkit.ValueCallback;

public interface WebViewEventCallBack {
    void loadUrl(String url);

    void reportBridgeDebugEvent(String type, String content);

    void reportEventDebugEvent(String type, String content);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);
}
