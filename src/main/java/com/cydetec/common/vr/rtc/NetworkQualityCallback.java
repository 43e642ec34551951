package com.cydetec.common.vr.rtc;

/**
 * Receives the network quality: "1" good, "0" weak.
 */
public interface NetworkQualityCallback {
    void onNetworkQuality(String quality);
}
