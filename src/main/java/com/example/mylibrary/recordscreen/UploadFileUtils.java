/*
 * Builds a multipart upload of one MP4 recording with room, user and type fields, and sends it
 * asynchronously through one shared OkHttp client. The failure callback and the response callback
 * both report back through a Toast posted to the Activity's UI thread. Only the HTTP status
 * decides which of the two texts is shown.
 */
package com.example.mylibrary.recordscreen;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a recording to the business server; the answer is shown as a Toast. */
public class UploadFileUtils {
    private static final String TAG = "UploadFileUtils";
    /**
     * One client for every upload, so its connection pool and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POSTs the file as multipart form data ("file", with "roomId", "userId" and "type") to url.
     * Called on the UI thread: the request runs on OkHttp's own threads.
     */
    public static void uploadFile(final Activity activity, String url, String filePath, int roomNumber, String userId, String type) {
        File file = new File(filePath);
        // The file is only read when OkHttp writes the request body on its own thread, not while
        // the body is built here.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("roomId", String.valueOf(roomNumber))
                .addFormDataPart("userId", userId)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .build();
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload failed", e);
                show(activity, "\u4e0a\u4f20\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this on its worker thread for any status, 4xx and 5xx included.
                // body().string() reads the whole answer and closes the body.
                String answer = response.body() == null ? "" : response.body().string();
                Log.d(TAG, "upload " + response.code() + " " + answer);
                // A status outside 200-299 shows the same text as onFailure.
                show(activity, response.isSuccessful() ? "\u4e0a\u4f20\u6210\u529f" : "\u4e0a\u4f20\u5931\u8d25");
            }
        });
    }

    /**
     * Both callbacks run on OkHttp's threads, but a Toast must be shown on the UI thread.
     */
    private static void show(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
