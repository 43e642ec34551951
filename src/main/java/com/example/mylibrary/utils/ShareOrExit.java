package com.example.mylibrary.utils;

import android.util.Log;

import com.example.mylibrary.http.HttpHelper;
import com.example.mylibrary.http.HttpManagerListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the business server that the user shared an invitation to the room (type 0) or
 * left it (type 2). Blocks: callers run it on a worker thread.
 */
public class ShareOrExit {
    private static final String TAG = "ShareOrExit";

    public static void shareOrExit(int type, String userId, int roomNumber, String baseUrl, boolean isSSL) {
        JSONObject report = new JSONObject();
        try {
            report.put("userId", userId);
            report.put("roomId", roomNumber);
            report.put("type", type);
        } catch (JSONException e) {
            Log.e(TAG, "report", e);
        }
        HttpHelper.sendJsonPost(baseUrl, isSSL, report.toString(), "room/shareOrExit", new HttpManagerListener() {
            @Override
            public void onSuccess(String result, int code) {
                Log.d(TAG, code + " " + result);
            }

            @Override
            public void onFail(String result, int code) {
                Log.w(TAG, "report failed: " + result);
            }
        });
    }
}
