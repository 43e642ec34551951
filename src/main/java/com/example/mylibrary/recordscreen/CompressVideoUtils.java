/*
 * Sets up a video library's cache folder and compresses a recorded video before uploading it.
 * initSmallVideo picks the cache folder under the public DCIM directory and then initializes the
 * library. compressVideo stores its arguments in static fields and asks the media scanner to index
 * the file. It then compresses on a worker thread and posts the upload back to the caller's UI
 * thread. Upload failures are logged and shown as a toast.
 */
package com.example.mylibrary.recordscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;

/**
 * 类描述：压缩
 */
public class CompressVideoUtils {
    /**
     * Each compressVideo call replaces this; it is only used on the calling thread, for the scan
     * broadcast and the empty-path toast.
     */
    private static Activity activity;
    private static String baseUrl, mUserId, videoOutCompressPath, videoPath;
    private static int roomNumber;


    public static void initSmallVideo() {
        // 设置拍摄视频缓存路径
       File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // On ZTE devices with no DCIM folder, the path moves to the external card by swapping
        // "/sdcard/" for "/sdcard-ext/", e.g. "/sdcard/DCIM" gives "/sdcard-ext/DCIM/sxzhyb/"; a
        // path without "/sdcard/" stays unchanged.
        if (DeviceUtils.isZte()) {
            if (dcimFile.exists()) {
                JianXiCamera.setVideoCachePath(dcimFile + "/sxzhyb/");
            } else {
                JianXiCamera.setVideoCachePath(dcimFile.getPath().replace("/sdcard/", "/sdcard-ext/") + "/sxzhyb/");
            }
        } else {
            JianXiCamera.setVideoCachePath(dcimFile + "/sxzhyb/");
        }

        // 初始化
        JianXiCamera.initialize(false, null);
    }


    /**
     * Compresses the video in the background, then uploads it with this call's activity, address,
     * user and room, whatever later calls pass.
     */
    public static void compressVideo(String video_path, final Activity caller, final String userId, final int roomId, final String serverUrl, Context context) {
        baseUrl = serverUrl;
        mUserId = userId;
        roomNumber = roomId;
        activity = caller;

        videoPath = video_path;

        File file = new File(videoPath);

        // The scan request is sent before the path is checked for emptiness.
        Intent videoIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        videoIntent.setData(Uri.fromFile(file));
        activity.sendBroadcast(videoIntent);
        if (!TextUtils.isEmpty(videoPath)) {
            final LocalMediaConfig config = new LocalMediaConfig.Buidler()
                    .setVideoPath(videoPath)
                    .captureThumbnailsTime(1)
                    .doH264Compress(new AutoVBRMode(42))
                    .setFramerate(1)
                    .setScale(1.0f)
                    .build();

            // startCompress returns only after compression ends, so it runs here to keep the UI
            // thread free.
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    // Each preRunMethod call pairs with the sufRunMethod call at the end of the
                    // same runnable body.
                    NBSRunnableInstrumentation.preRunMethod(this);
                    LocalMediaCompress localMediaCompress = new LocalMediaCompress(config);
                    final OnlyCompressOverBean onlyCompressOverBean = localMediaCompress.startCompress();
                    // The worker does not wait for this posted upload, so the logs below may run
                    // before the upload starts.
                    caller.runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            try {
                                // The address is plain concatenation, so serverUrl must end with a slash,
                                // e.g. "…/api/" gives "…/api/video/upload".
                                UploadFileUtils.uploadFile(caller, serverUrl + "video/upload", onlyCompressOverBean.getVideoPath(), roomId, userId, "0");
                            } catch (Exception e) {
                                // sufRunMethod still runs after this catch, because it sits
                                // outside the try block.
                                Log.e("CompressVideoUtils", "upload failed", e);
                                Toast.makeText(caller, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    Log.d("onlyCompress=====", onlyCompressOverBean.getVideoPath());
                    Log.d("onlyCompress=====", onlyCompressOverBean.getPicPath());
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        } else {
            // On an empty path no thread starts and only this toast appears.
            Toast.makeText(activity, "文件格式有误！", Toast.LENGTH_SHORT).show();
        }
    }
}
