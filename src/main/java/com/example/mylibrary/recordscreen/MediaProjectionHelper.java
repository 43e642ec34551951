package com.example.mylibrary.recordscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.mylibrary.recordscreen.interfaces.AllowRecorderListener;
import com.example.mylibrary.recordscreen.interfaces.MediaProjectionNotificationEngine;
import com.example.mylibrary.recordscreen.interfaces.MediaRecorderCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the screen with Android's MediaProjection into an MP4 file through a MediaRecorder.
 * The user's consent comes first ({@link #startService}, answered in the Activity's
 * onActivityResult through {@link #createVirtualDisplay}); then {@link MediaProjectionService}
 * runs in the foreground, as Android 10 and later require for a projection, and the listener
 * hears onAllow.
 */
public class MediaProjectionHelper {
    private static final String TAG = "MediaProjectionHelper";
    private static final int REQUEST_CODE = 10387;
    private static MediaProjectionHelper instance;

    private MediaProjectionNotificationEngine notificationEngine;
    private Context context;
    private AllowRecorderListener allowRecorderListener;
    private int resultCode;
    private Intent resultData;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private FileOutputStream output;
    private VirtualDisplay virtualDisplay;
    private File file;
    private MediaRecorderCallback callback;
    private boolean paused;

    public static synchronized MediaProjectionHelper getInstance() {
        if (instance == null) {
            instance = new MediaProjectionHelper();
        }
        return instance;
    }

    public void setNotificationEngine(MediaProjectionNotificationEngine notificationEngine) {
        this.notificationEngine = notificationEngine;
    }

    MediaProjectionNotificationEngine getNotificationEngine() {
        return notificationEngine;
    }

    /** Asks the user to let the screen be captured; the answer comes to createVirtualDisplay. */
    public void startService(Activity activity, AllowRecorderListener listener) {
        context = activity.getApplicationContext();
        allowRecorderListener = listener;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /**
     * Takes the consent's answer from the Activity's onActivityResult (other request codes are
     * not ours). Refused: onNoAllow. Allowed: the foreground service starts and the projection
     * follows in {@link #onServiceStarted}. isRecord: the capture is for recording, the only use.
     */
    public void createVirtualDisplay(int requestCode, int resultCode, Intent data, boolean isRecord) {
        if (requestCode != REQUEST_CODE || allowRecorderListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            allowRecorderListener.onNoAllow();
            return;
        }
        this.resultCode = resultCode;
        resultData = data;
        context.startService(new Intent(context, MediaProjectionService.class));
    }

    /** The service is in the foreground: the projection can be had now. */
    void onServiceStarted() {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = resultData == null ? null : manager.getMediaProjection(resultCode, resultData);
        resultData = null;
        if (mediaProjection == null) {
            context.stopService(new Intent(context, MediaProjectionService.class));
            allowRecorderListener.onNoAllow();
            return;
        }
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The user stopped the capture from the system.
                stopMediaRecorder(context);
            }
        }, new Handler(Looper.getMainLooper()));
        allowRecorderListener.onAllow();
    }

    /** Records the screen into a new MP4 file until stopMediaRecorder. */
    public void startMediaRecorder(MediaRecorderCallback callback) {
        this.callback = callback;
        if (mediaProjection == null) {
            callback.onFail();
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        file = new File(dir != null ? dir : context.getFilesDir(), "screen_" + System.currentTimeMillis() + ".mp4");
        try {
            output = new FileOutputStream(file);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoEncodingBitRate(5 * width * height);
            mediaRecorder.setOutputFile(output.getFD());
            mediaRecorder.prepare();
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-recorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            paused = false;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record the screen", e);
            release();
            callback.onFail();
        }
    }

    public void pauseMediaRecorder() {
        if (mediaRecorder != null && !paused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
            paused = true;
        }
    }

    public void resumeMediaRecorder() {
        if (mediaRecorder != null && paused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.resume();
            paused = false;
        }
    }

    /** Ends the recording (nothing happens if none runs) and hands its file to the callback. */
    public void stopMediaRecorder(Context context) {
        if (mediaRecorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when no frame was recorded.
            recorded = false;
        }
        File recordedFile = file;
        release();
        context.stopService(new Intent(context, MediaProjectionService.class));
        if (recorded) {
            callback.onSuccess(recordedFile);
        } else {
            recordedFile.delete();
            callback.onFail();
        }
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        output = null;
        MediaProjection projection = mediaProjection;
        mediaProjection = null;
        if (projection != null) {
            projection.stop();
        }
    }
}
