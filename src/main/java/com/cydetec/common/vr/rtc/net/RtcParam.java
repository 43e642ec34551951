package com.cydetec.common.vr.rtc.net;

/**
 * The RTC environment: test or production, mainland or overseas.
 */
public class RtcParam {
    public boolean isDebugEnv;
    public boolean isOverseas;
}
