/*
 * Stands in for a WebView that is not in this process. Every load or script request becomes a
 * HOST_LOADURL message carrying the text and orionTarget, which is passed to the CallBack. getUrl
 * reports the URL given at construction.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.util.MessageUtils;

/**
 * 伪WebView，将加载请求以消息形式通过callback转发
 */

public class FakeWebView implements WebViewDelegate {
    private OnHandlerActionListener.CallBack mCallBack;
    private String mUrl;
    /**
     * The message code of the client request that created this view. It is echoed in every
     * forwarded message so the client can route it.
     */
    private int mOrionTarget;

    public FakeWebView(OnHandlerActionListener.CallBack callBack, int orionTarget, String url) {
        mCallBack = callBack;
        mOrionTarget = orionTarget;
        mUrl = url;
    }

    @Override
    public void loadUrl(String url) {
        // A plain load is sent with trueLoadUrl false.
        loadUrl(url, false);
    }

    @Override
    public void post(Runnable runnable) {
        // Runs at once on the calling thread.
        runnable.run();
    }

    @Override
    public void evaluateJavascript(String url, ValueCallback<String> callback) {
        // Sends the script like loadUrl but without a trueLoadUrl key. The ValueCallback is never
        // invoked, so no result comes back through it.
        if (mCallBack != null) {
            Message req = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL, url);
            // The bundle already holds the url value from fillMsg. Routing data is added next to
            // it.
            Bundle b = req.getData();
            b.putInt("orionTarget", mOrionTarget);
            req.setData(b);
            mCallBack.back(req);
        }
    }

    @Override
    public Context getContext() {
        return VrBase.getApplicationContext();
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public WebSettings getSettings() {
        // There are no real settings to expose, so callers must handle null.
        return null;
    }

    @Override
    public void loadUrl(String url, boolean trueLoadUrl) {
        if (mCallBack != null) {
            Message req = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL, url);
            Bundle b = req.getData();
            b.putInt("orionTarget", mOrionTarget);
            b.putBoolean("trueLoadUrl", trueLoadUrl);
            req.setData(b);
            mCallBack.back(req);
        }
    }
}
