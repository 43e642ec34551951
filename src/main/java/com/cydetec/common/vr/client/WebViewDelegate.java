package com.cydetec.common.vr.client;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

/**
 * The page's WebView as the bridge callbacks answer it: a real WebView, or a stand-in that sends
 * the answer to the page's process.
 */
public interface WebViewDelegate {

    void loadUrl(String url);

    void loadUrl(String url, boolean trueLoadUrl);

    void post(Runnable runnable);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    Context getContext();

    String getUrl();

    WebSettings getSettings();
}
