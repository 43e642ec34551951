package com.cydetec.common.vr.base;

/**
 * Opens the VR page again, for a url or when the small window is restored.
 */
public interface InfoListener {
    void reOpenVrWebView(String url, boolean fromSmallWindow);
}
