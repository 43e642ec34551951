/*
 * Handles page events for one VrView, held weakly, and reports each event to that view's debug log
 * while it is still alive. isSuccess turns true when a page starts and false on any load or SSL
 * error, so it reflects the latest page attempt. Errors are also recorded with KeepAliveService
 * and passed to the view's uploadWebViewError. A lost renderer makes the view rebuild its WebView
 * at the current URL until its reload limit is reached. tel:, sms: and weixin links open outside
 * activities, and resource requests go through the cache interceptor when caching is enabled.
 */
package com.cydetec.common.vr.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.KeepAliveService;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * des: 自定义的web client
 */
@NBSInstrumented
public class VrWebViewClient extends NBSWebViewClient {
    /**
     * Weak so this client does not keep the VrView alive; each use checks for null first.
     */
    private WeakReference<VrView> mVrView;

    private boolean isSuccess;

    public VrWebViewClient(VrView vrView) {
        this.mVrView = new WeakReference<>(vrView);
    }

    /**
     * Returns null once the view has been collected, and callers then skip their work.
     */
    public VrView getVrView() {
        if (mVrView != null && mVrView.get() != null) {
            return mVrView.get();
        }
        return null;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * 在当前webview里处理url跳转逻辑
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
        reportEventDebugInfo("shouldOverrideUrlLoading", rawUrl);
        return shouldOverrideUrlLoadingInner(view, rawUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isSuccess = true;
        reportEventDebugInfo("onPageStarted", url);
    }

    private void reportEventDebugInfo(String method, String info) {
        VrView vrView = getVrView();
        if (vrView != null) {
            vrView.reportDebugEventInfo(method, info);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        reportEventDebugInfo("onPageFinished", url);
    }

    @Override
    public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
        // Stays -1 below API 26; from O on, 1 means the renderer crashed and 0 means the system
        // killed it.
        int exitCode = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (detail.didCrash()) {
                exitCode = 1;
            } else {
                exitCode = 0;
            }
        }
        KeepAliveService.getInstance().recordException("onRenderProcessGone", "" + exitCode, "");
        reportEventDebugInfo("onRenderProcessGone", "" + exitCode);
        // The view is rebuilt only while the WebView is still attached. The URL is read before
        // removeWebView so the replacement reloads the same page.
        if (view != null && view.getParent() != null) {
            VrView vrView = getVrView();
            if (vrView != null && !vrView.isReloadMax()) {
                String url = vrView.getCurrentUrl();
                vrView.removeWebView();
                vrView.reInitWebView(url);
            }
        }
        // Returning true tells the framework the loss was handled, even when no rebuild happened.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        VrLog.d("onReceivedError code = %s des = %s url = %s", errorCode, description, failingUrl);
        reportEventDebugInfo("onReceivedError", "errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
        isSuccess = false;
        // Only errors with a URL are recorded, as JSON {"mUrl": failingUrl, "mDes": description},
        // with the error code passed as a string.
        if (!TextUtils.isEmpty(failingUrl)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("mUrl", failingUrl);
            maps.put("mDes", description);
            KeepAliveService.getInstance().recordException("HttpError", "" + errorCode, new Gson().toJson(maps));
        }
        VrView vrView = getVrView();
        if (vrView != null) {
            vrView.uploadWebViewError(errorCode, description);
        }
    }

    /**
     * Returns the string resource strRes when a context exists, otherwise defaultValue.
     */
    private String getValue(Context context, String defaultValue, int strRes) {
        if (context != null) {
            return context.getString(strRes);
        }
        return defaultValue;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Context context = null;
        if (mVrView.get() != null) {
            context = mVrView.get().getContext();
        }
        isSuccess = false;
        // 证书校验失败时不继续加载
        handler.cancel();
        if (error != null) {
            // The whole SslError is serialized with Gson for the exception record, while the view
            // gets only the primary error code and the failing URL.
            String errString = new Gson().toJson(error);
            KeepAliveService.getInstance().recordException("SslError", "" + error.getPrimaryError(), errString);
            reportEventDebugInfo("onReceivedSslError", errString);
            VrView vrView = getVrView();
            if (vrView != null) {
                vrView.uploadWebViewError(error.getPrimaryError(), error.getUrl());
            }
        }
    }

    private boolean shouldOverrideUrlLoadingInner(WebView view, String rawUrl) {
        reportEventDebugInfo("shouldOverrideUrlLoadingInner", rawUrl);
        // 处理特殊链接
        if (rawUrl.startsWith("tel:")
                || rawUrl.startsWith("sms:")
                || rawUrl.startsWith("weixin")) {
            // Returns true even when no activity can take the intent, so the WebView never loads
            // these schemes itself; failures are only printed. The weixin test has no colon, so
            // any URL starting with that text matches. All other URLs return false and load in
            // place.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
            try {
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // With caching enabled the interceptor's result replaces default handling; a null result
        // lets the WebView fetch the resource itself.
        if (VrBase.isCacheEnable()) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * String-based overload, kept in step with the request-based one above.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (VrBase.isCacheEnable()) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }
}
