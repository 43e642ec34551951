/*
 * Reads current and maximum volume from AudioManager for a stream picked by index into STREAMS.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volumes of the streams the page names by number: 0 voice call, 1 system, 2 ring, 3 music,
 * 4 alarm.
 */
public class VoiceUtils {
    /**
     * The order of this array is the numbering the page uses; an index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM};

    public static int getVolume(int stream, Context context) {
        return audioManager(context).getStreamVolume(STREAMS[stream]);
    }

    public static int getMaxVolume(int stream, Context context) {
        return audioManager(context).getStreamMaxVolume(STREAMS[stream]);
    }

    private static AudioManager audioManager(Context context) {
        // The context must be non-null; each call looks the service up again.
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
