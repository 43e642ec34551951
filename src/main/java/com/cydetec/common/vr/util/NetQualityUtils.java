package com.cydetec.common.vr.util;

/**
 * The download speed measured by netCheck, reported with each keep-alive ping. Only what opening
 * the VR page needs; the speed test belongs to the keep-alive work.
 */
public class NetQualityUtils {
    private static volatile double sDownSpeed;

    public static double getDownSpeed() {
        return sDownSpeed;
    }

    public static void netCheck(String url) {
    }
}
