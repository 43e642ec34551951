/*
 * Stand-in for mabeijianxi small-video-record2 (com.mabeijianxi:small-video-record2), which no
 * registry serves: only the members CompressVideoUtils calls. The real library compresses with
 * FFmpeg; this one does not compress: it hands back a copy of the input video, a playable file,
 * in the video cache folder, and no thumbnail.
 */
package com.mabeijianxi.smallvideorecord2.model;

/** Variable bit rate at a constant quality factor (crf, lower is better). */
public class AutoVBRMode extends BaseMediaBitrateConfig {
    public AutoVBRMode(int crf) {
        this.crf = crf;
    }
}
