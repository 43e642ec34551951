package com.cydetec.common.vr.util;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download speed measured by netCheck, reported with each keep-alive ping.
 */
public class NetQualityUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static volatile double sDownSpeed;

    /**
     * In KB/s, of the last download that netCheck measured; 0 before the first.
     */
    public static double getDownSpeed() {
        return sDownSpeed;
    }

    /**
     * Downloads the file at url (the keep-alive's cdn_file_link) in the background and keeps the
     * speed it came at. A null url (no ws_config yet) or a failed download leaves the last speed.
     */
    public static void netCheck(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final long start = System.nanoTime();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    long bytes = body.bytes().length;
                    double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
                    sDownSpeed = bytes / 1024.0 / seconds;
                }
            }
        });
    }
}
