package com.cydetec.common.vr.browser;

import com.google.gson.Gson;

/**
 * The page's window state, as sent to its /webViewState listener: active 1 in front, 0 behind;
 * minimized 1 in the small window; orientation "Portrait" or "Landscape".
 */
public class WebViewState {
    private int active = 1;
    private int minimized = 0;
    private String orientation = "Portrait";

    public void setActive(int active) {
        this.active = active;
    }

    public void setMinimized(int minimized) {
        this.minimized = minimized;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
