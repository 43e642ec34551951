package com.cydetec.common.vr.browser;

import com.google.gson.Gson;

/**
 * A load error of the page's WebView, as sent to the page's /webViewError listener.
 */
public class WebViewError {
    private int errorCode;
    private String errorMsg;

    public WebViewError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
