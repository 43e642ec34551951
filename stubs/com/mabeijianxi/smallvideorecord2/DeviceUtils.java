/*
 * Stand-in for mabeijianxi small-video-record2 (com.mabeijianxi:small-video-record2), which no
 * registry serves: only the members CompressVideoUtils calls. The real library compresses with
 * FFmpeg; this one does not compress: it hands back a copy of the input video, a playable file,
 * in the video cache folder, and no thumbnail.
 */
package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {
    /** True on ZTE phones, whose external storage path the caller treats apart. */
    public static boolean isZte() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("zte");
    }
}
