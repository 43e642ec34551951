package com.example.mylibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a user for the TRTC cloud on the device (a UserSig, TLS-sig version 2), for tests and
 * trials: the secret key then sits in the app. The app id and the key are settings of the host
 * app, meta-data in its manifest: TRTC_SDKAPPID (a number) and TRTC_SECRETKEY. None is shipped;
 * without them the app id is 0 and the sig empty, which the cloud refuses.
 */
public class GenerateTestUserSig {
    private static final String TAG = "GenerateTestUserSig";
    public static final String META_SDKAPPID = "TRTC_SDKAPPID";
    public static final String META_SECRETKEY = "TRTC_SECRETKEY";
    /** How long a sig holds, in seconds: 7 days. */
    public static final long EXPIRETIME = 604800;

    public static int getSdkAppId(Context context) {
        return settings(context).getInt(META_SDKAPPID, 0);
    }

    public static String genTestUserSig(String userId, Context context) {
        int sdkAppId = getSdkAppId(context);
        String secretKey = settings(context).getString(META_SECRETKEY, "");
        if (sdkAppId == 0 || secretKey.isEmpty()) {
            Log.w(TAG, "no " + META_SDKAPPID + " / " + META_SECRETKEY + " in the app's meta-data: no UserSig");
            return "";
        }
        try {
            long now = System.currentTimeMillis() / 1000;
            String content = "TLS.identifier:" + userId + "\n" + "TLS.sdkappid:" + sdkAppId + "\n"
                    + "TLS.time:" + now + "\n" + "TLS.expire:" + EXPIRETIME + "\n";
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(hmac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            JSONObject json = new JSONObject();
            json.put("TLS.ver", "2.0");
            json.put("TLS.identifier", userId);
            json.put("TLS.sdkappid", sdkAppId);
            json.put("TLS.expire", EXPIRETIME);
            json.put("TLS.time", now);
            json.put("TLS.sig", sig);
            Deflater deflater = new Deflater();
            deflater.setInput(json.toString().getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            while (!deflater.finished()) {
                compressed.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            return Base64.encodeToString(compressed.toByteArray(), Base64.NO_WRAP)
                    .replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (Exception e) {
            Log.e(TAG, "cannot sign", e);
            return "";
        }
    }

    private static Bundle settings(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        return new Bundle();
    }
}
