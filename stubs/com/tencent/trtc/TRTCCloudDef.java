/*
 * Stand-in for Tencent TRTC (LiteAVSDK_TRTC): the real SDK is served, but its native libraries run
 * only on Android devices, and behind it is Tencent's RTC cloud with the device's camera and
 * microphone. Only the members this project calls. The constants keep the SDK's values.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;
    public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String businessInfo;

        public TRTCParams() {
        }
    }

    /** A user's volume, 0 to 100. */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;

        public TRTCVolumeInfo() {
        }
    }

    /** A user's network quality, from 0 (unknown) and 1 (excellent) to 6 (down). */
    public static class TRTCQuality {
        public String userId;
        public int quality;

        public TRTCQuality() {
        }
    }
}
