package com.cydetec.common.vr.webview;

/**
 * Receives an RTC event for the page, as a string (mostly JSON).
 */
public interface RtcEventCallback {
    void onEvent(String event);
}
