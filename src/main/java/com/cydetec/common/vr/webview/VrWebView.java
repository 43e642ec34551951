/*
 * Extends the platform WebView so that each loadUrl and evaluateJavascript call first runs
 * normally and is then also handed to the hosting context, when that context implements
 * WebViewEventCallBack. Script results still reach resultCallback through the super call, and the
 * same callback object is also passed on to the context. setOverScrollMode swallows only failures
 * whose stack trace shows the WebView provider could not be loaded.
 */
package com.cydetec.common.vr.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

@NBSInstrumented
public class VrWebView extends WebView {

    public VrWebView(Context context) {
        super(context);
    }

    public VrWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        Context context = getContext();
        if (context instanceof WebViewEventCallBack) {
            WebViewEventCallBack activity = (WebViewEventCallBack) context;
            // A callback that is not a View gets the URL through its own loadUrl, while one that
            // is also a View goes to NBSWebLoadInstrument instead, so its loadUrl is not called.
            if (!(activity instanceof View)) {
                activity.loadUrl(url);
            }
            else {
                NBSWebLoadInstrument.loadUrl((View) activity, url);
            }
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        Context context = getContext();
        if (context instanceof WebViewEventCallBack) {
            WebViewEventCallBack activity = (WebViewEventCallBack) context;
            activity.evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable throwable) {
            String exInfo = Log.getStackTraceString(throwable);
            // Matching is by substring over the full stack trace, so a nested cause carrying one
            // of these messages also counts; only these three cases are printed and swallowed, and
            // anything else is rethrown unchanged.
            if (exInfo.contains("android.content.pm.PackageManager$NameNotFoundException") ||
                    exInfo.contains("java.lang.RuntimeException: Cannot load WebView") ||
                    exInfo.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                throwable.printStackTrace();
            } else {
                throw throwable;
            }
        }
    }
}
