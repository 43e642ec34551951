/*
 * Stand-in for mabeijianxi small-video-record2 (com.mabeijianxi:small-video-record2), which no
 * registry serves: only the members CompressVideoUtils calls. The real library compresses with
 * FFmpeg; this one does not compress: it hands back a copy of the input video, a playable file,
 * in the video cache folder, and no thumbnail.
 */
package com.mabeijianxi.smallvideorecord2.model;

public class LocalMediaConfig {
    private final String videoPath;

    private LocalMediaConfig(Buidler builder) {
        videoPath = builder.videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /** The settings of one compression; the stand-in keeps only the input path. */
    public static class Buidler {
        private String videoPath;

        public Buidler setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Buidler captureThumbnailsTime(int seconds) {
            return this;
        }

        public Buidler doH264Compress(BaseMediaBitrateConfig mode) {
            return this;
        }

        public Buidler setFramerate(int framerate) {
            return this;
        }

        public Buidler setScale(float scale) {
            return this;
        }

        public LocalMediaConfig build() {
            return new LocalMediaConfig(this);
        }
    }
}
