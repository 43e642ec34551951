/*
 * Presents a real WebView through WebViewDelegate but holds it only weakly, so the delegate does
 * not keep the view alive. After collection, loads and script calls do nothing, getUrl returns ""
 * and getSettings returns null.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetec.common.vr.base.VrBase;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.lang.ref.WeakReference;

/**
 * 默认WebView实现，仅代理WebView处理callJs
 */
@NBSInstrumented
public class DefaultWebView implements WebViewDelegate {
    private WeakReference<WebView> webViewWeakReference;

    private DefaultWebView() {
    }

    public DefaultWebView(WebView webView) {
        webViewWeakReference = new WeakReference<>(webView);
    }

    @Override
    public void loadUrl(String url) {
        if (webViewWeakReference.get() != null) {
            // Loads through NBSWebLoadInstrument rather than calling WebView.loadUrl directly.
            NBSWebLoadInstrument.loadUrl(webViewWeakReference.get(), url);
        }
    }

    @Override
    public void post(Runnable runnable) {
        // Runs the task at once on the caller's thread instead of queuing it on the view.
        if (runnable != null) runnable.run();
    }

    @Override
    public void evaluateJavascript(String url, ValueCallback<String> callback) {
        if (webViewWeakReference.get() != null) {
            webViewWeakReference.get().evaluateJavascript(url, callback);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the WebView's own context.
        return VrBase.getApplicationContext();
    }

    @Override
    public String getUrl() {
        if (webViewWeakReference.get() != null) {
            return webViewWeakReference.get().getUrl();
        } else {
            return "";
        }
    }

    @Override
    public WebSettings getSettings() {
        if (webViewWeakReference.get() != null) {
            return webViewWeakReference.get().getSettings();
        } else {
            return null;
        }
    }

    @Override
    public void loadUrl(String url, boolean trueLoadUrl) {
        if (webViewWeakReference.get() != null) {
            NBSWebLoadInstrument.loadUrl(webViewWeakReference.get(), url);
        }
    }
}
