/*
 * Stand-in for mabeijianxi small-video-record2 (com.mabeijianxi:small-video-record2), which no
 * registry serves: only the members CompressVideoUtils calls. The real library compresses with
 * FFmpeg; this one does not compress: it hands back a copy of the input video, a playable file,
 * in the video cache folder, and no thumbnail.
 */
package com.mabeijianxi.smallvideorecord2.model;

public abstract class BaseMediaBitrateConfig {
    protected int crf;
}
