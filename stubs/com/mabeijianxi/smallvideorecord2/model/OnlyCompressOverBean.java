/*
 * Stand-in for mabeijianxi small-video-record2 (com.mabeijianxi:small-video-record2), which no
 * registry serves: only the members CompressVideoUtils calls. The real library compresses with
 * FFmpeg; this one does not compress: it hands back a copy of the input video, a playable file,
 * in the video cache folder, and no thumbnail.
 */
package com.mabeijianxi.smallvideorecord2.model;

/** The result of a compression: the video made and its thumbnail (none here). */
public class OnlyCompressOverBean {
    private String videoPath;
    private String picPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getPicPath() {
        return picPath;
    }
}
