package com.example.mylibrary.recordscreen.interfaces;

import android.util.Log;

import java.io.File;

/** The end of a screen recording: the file made, or a failure. */
public abstract class MediaRecorderCallback {
    private static final String TAG = "MediaRecorderCallback";

    public void onSuccess(File file) {
        Log.d(TAG, "recorded " + file);
    }

    public void onFail() {
        Log.d(TAG, "recording failed");
    }
}
