/*
 * Stand-in for Tencent TRTC (LiteAVSDK_TRTC): the real SDK is served, but its native libraries run
 * only on Android devices, and behind it is Tencent's RTC cloud with the device's camera and
 * microphone. Only the members this project calls. The device manager; the project only holds it.
 */
package com.tencent.liteav.device;

public class TXDeviceManager {
}
