/*
 * While in full screen, mVideoView and mVideoViewCallback hold the video's view and its callback.
 * onShowCustomView finds the activity's content frame by unwrapping the WebView's context and adds
 * the video's view over it. onHideCustomView removes that view and tells WebView it is hidden.
 * Both report the change to the toggle callback.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebChromeClient that plays the page's videos full screen: the video's view goes over the
 * activity's content, and the callback hears when full screen starts and ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mLoadingView;
    private final WebView mWebView;
    private ToggledFullscreenCallback mToggledFullscreenCallback;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;

    public VideoEnabledWebChromeClient(View loadingView, WebView webView) {
        mLoadingView = loadingView;
        mWebView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    /**
     * The file chooser of Android 4.1 to 4.4, which calls it without an override in the SDK.
     */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        // The chooser is answered at once with null, so no file is picked.
        callback.onReceiveValue(null);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ViewGroup content = content();
        // With no activity to show it in, WebView is told right away that the view is hidden, so
        // full screen does not start.
        if (content == null) {
            callback.onCustomViewHidden();
            return;
        }
        mVideoView = view;
        mVideoViewCallback = callback;
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Ignores a hide when no custom view is showing, such as a second hide or one without a
        // show.
        if (mVideoView == null) {
            return;
        }
        ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
        mVideoView = null;
        // WebView hears that the view is hidden only after it has been taken off the screen.
        mVideoViewCallback.onCustomViewHidden();
        mVideoViewCallback = null;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mLoadingView;
    }

    private ViewGroup content() {
        Context context = mWebView.getContext();
        // Walks the chain of ContextWrapper base contexts, e.g. a theme wrapper around the
        // activity, until it reaches an Activity or a context that wraps nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
    }
}
