/*
 * Stand-in for Tencent TRTC (LiteAVSDK_TRTC): the real SDK is served, but its native libraries run
 * only on Android devices, and behind it is Tencent's RTC cloud with the device's camera and
 * microphone. Only the members this project calls. The cloud's figures for the call, as plain fields.
 */
package com.tencent.trtc;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int upLoss;
    public int downLoss;
    public int rtt;
    public int gatewayRtt;
    public long sendBytes;
    public long receiveBytes;

    public TRTCStatistics() {
    }
}
