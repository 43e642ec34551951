/*
 * On a background thread, streams an image URL into a new timestamped file under a subfolder of
 * the shared Pictures directory, keeping the URL's extension. It then broadcasts a media scan for
 * that file. Success and any exception both end in one Toast, posted to the main looper because
 * the worker thread cannot show it.
 */
package com.example.mylibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Saves an image from the web into the phone's Pictures folder, where the gallery finds it. */
public class DownloadSaveImg {
    private static final String TAG = "DownloadSaveImg";

    /** Downloads on a worker thread, asks the media scanner to index the file, and tells the user. */
    public void downloadImg(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    String name = Uri.parse(url).getLastPathSegment();
                    // Takes the last path segment from its last dot on; for example
                    // .../a/photo.png?x=1 gives .png. A segment without a dot, or no segment at
                    // all, falls back to .jpg.
                    String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sxzhyb");
                    // The result is not checked: if the folder cannot be made, opening the file
                    // below throws and the catch reports the failure.
                    dir.mkdirs();
                    // The millisecond timestamp keeps the names of successive saves apart.
                    File file = new File(dir, "IMG_" + System.currentTimeMillis() + extension);
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Runs only after both streams are closed, so the scanner sees the complete
                    // file.
                    Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scan.setData(Uri.fromFile(file));
                    context.sendBroadcast(scan);
                    Log.d(TAG, "saved " + file);
                    answer = "\u56fe\u7247\u5df2\u4fdd\u5b58\u5230\u76f8\u518c";
                } catch (Exception e) {
                    Log.w(TAG, "cannot save " + url, e);
                    answer = "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25";
                }
                final String text = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
