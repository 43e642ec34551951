/*
 * Holds two public compile-time string constants and no state.
 */
package com.cydetec.common.vr.rtc;

/**
 * Shared string constants.
 */
public class Constants {
    public static final String AVVERSION_TENCENT_TRTC = "tencent_trtc";
    public static final String KERRORJSON = "errorJson";
}
