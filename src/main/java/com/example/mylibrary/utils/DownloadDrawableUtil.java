package com.example.mylibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

/** Downloads an image and sets it as a view's background (a user's avatar over an empty video). */
public class DownloadDrawableUtil {
    private static final String TAG = "DownloadDrawableUtil";
    private final View view;

    public DownloadDrawableUtil(View view) {
        this.view = view;
    }

    /** Downloads on a worker thread; the background is set on the UI thread. */
    public void loadBackground(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        Log.w(TAG, "not an image: " + url);
                        return;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "cannot download " + url, e);
                }
            }
        }).start();
    }
}
