/*
 * Stand-in for Tencent TRTC (LiteAVSDK_TRTC): the real SDK is served, but its native libraries run
 * only on Android devices, and behind it is Tencent's RTC cloud with the device's camera and
 * microphone. Only the members this project calls. The device manager keeps the camera and the
 * audio route that the calls set.
 */
package com.tencent.liteav.device;

public class TXDeviceManager {
    /** Where the sound plays: the speaker at the bottom ("hands-free") or the earpiece at the top. */
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone,
        TXAudioRouteEarpiece
    }

    private boolean frontCamera = true;
    private TXAudioRoute audioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }

    public int setAudioRoute(TXAudioRoute route) {
        audioRoute = route;
        return 0;
    }

    /** The route last set (the stand-in's own member, for the example). */
    public TXAudioRoute getAudioRoute() {
        return audioRoute;
    }
}
