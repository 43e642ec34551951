package com.cydetec.common.vr.rtc;

/**
 * Receives the room's user volumes, as JSON.
 */
public interface UserVoiceVolumeCallback {
    void onUserVoiceVolume(String volumes);
}
