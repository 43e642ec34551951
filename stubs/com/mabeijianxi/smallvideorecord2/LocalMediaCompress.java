/*
 * Stand-in for mabeijianxi small-video-record2 (com.mabeijianxi:small-video-record2), which no
 * registry serves: only the members CompressVideoUtils calls. The real library compresses with
 * FFmpeg; this one does not compress: it hands back a copy of the input video, a playable file,
 * in the video cache folder, and no thumbnail.
 */
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LocalMediaCompress {
    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    /** Blocks. The "compressed" video is a copy of the input under the cache path, in a folder of its own. */
    public OnlyCompressOverBean startCompress() {
        OnlyCompressOverBean bean = new OnlyCompressOverBean();
        String name = String.valueOf(System.currentTimeMillis());
        File dir = new File(JianXiCamera.getVideoCachePath(), name);
        File output = new File(dir, name + ".mp4");
        try {
            dir.mkdirs();
            Files.copy(new File(config.getVideoPath()).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            bean.setVideoPath(output.getPath());
        } catch (IOException | RuntimeException e) {
            // The video path stays null: nothing was made.
        }
        return bean;
    }
}
