/*
 * Builds the value for an Authorization header from an access key, request method, URL and
 * optional query parameters. getAuthorization takes the current Unix time in seconds, and
 * calculateSignature signs a string made from sorted key=value pairs of the uppercased method, the
 * URL and, when parameters are present, a CRC32 of their sorted, URL-encoded query string. The
 * HMAC key is the uppercase hex MD5 of the access key, the app secret from VrBase and the
 * timestamp. Because of this, the same timestamp must go into both the key and the returned token.
 * The token is Base64 of "ak:signature:timestamp".
 */
package com.cydetec.common.vr.rtc.net;

import android.util.Base64;
import android.util.Log;

import com.cydetec.common.vr.base.VrBase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class RtcSignUtils {

    /**
     * 用于生成Authorization中
     */
    public static String getAuthorization(String ak, Map<String, Object> query, String url, String method) {
        long timestamp = System.currentTimeMillis() / 1000L;
        String signature = calculateSignature(ak, timestamp, url, method, query);
        // NO_WRAP keeps the encoded token on one line with no trailing newline, so it can be used
        // directly as a header value.
        return base64_encode(
                ak + ":" + signature + ":" + timestamp);

    }

    private static String base64_encode(String str) {
        return new String(Base64.encode(str.getBytes(), Base64.NO_WRAP));
    }

    private static String calculateSignature(String ak, long timestamp, String url, String method,
                                             Map<String, Object> query) {
        Map<String, String> qk = new LinkedHashMap<>();
        qk.put("method", method.toUpperCase());
        qk.put("url", url);
        // A null or empty query adds no body_crc32 entry, so only method and url are signed.
        if (query != null && query.size() > 0) {
            String queryString = http_build_query(ksort(query));
            qk.put("body_crc32", crc32(queryString) + "");

        }
        String[] a = new String[qk.size()];
        int len = qk.size();
        String[] k = new String[len];
        int j = 0;
        for (String key : qk.keySet()) {
            k[j++] = key;
        }
        // Sorting fixes the order whatever order the entries were inserted in: body_crc32, then
        // method, then url.
        Arrays.sort(k);

        for (int z = 0; z < len; z++) {
            // With method GET, url /a and a CRC of 123, the pairs joined by implode give
            // "body_crc32=123method=GETurl=/a", with no separator.
            a[z] = k[z] + "=" + qk.get(k[z]);
        }
        String kStr = implode(a);
        try {
            String hmacSecret = ak + VrBase.getAppSecret() + timestamp;
            return EncryptUtils.encryptHmacSHA256ToString(kStr, md5(hmacSecret).toUpperCase()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When signing throws, an empty signature is returned and still goes into the token.
        return "";
    }

    private static String implode(String[] ary) {
        StringBuilder out = new StringBuilder();
        for (String anAry : ary) {
            out.append(anAry);
        }
        Log.d("sssssimplode", out.toString());
        return out.toString();
    }

    private static String md5(String str) {

        String s = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes(StandardCharsets.UTF_8));
            byte messageDigest[] = md5.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Java bytes are signed, so for example -1 becomes 255.
                int number = messageDigest[i];
                if (number < 0) {
                    number += 256;
                }
                // Pads values below 16 so that every byte gives two hex digits, for example 0x0a
                // gives "0a" and not "a".
                if (number < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            s = hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;

    }

    private static long crc32(String paramString) {
        CRC32 crc = new CRC32();
        crc.reset();
        crc.update(paramString.getBytes());
        return crc.getValue();
    }

    private static String http_build_query(Map<String, Object> map) {
        String str = "";
        try {
            for (Map.Entry<String, Object> param : map.entrySet()) {
                String key = URLEncoder.encode(param.getKey(), "UTF-8");
                // ksort has already replaced null values with "", so toString cannot hit a null
                // value here.
                String value = URLEncoder.encode(param.getValue().toString(), "UTF-8");
                str += key + "=" + value + "&";
            }
            // Drops the trailing "&" after the last pair, so {a=1, b=2} gives "a=1&b=2".
            str = str.substring(0, str.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;

    }

    private static LinkedHashMap<String, Object> ksort(Map<String, Object> map) {
        int len = map.size();
        int j = 0;
        String[] k = new String[len];
        LinkedHashMap<String, Object> sortedMap = new LinkedHashMap<>();
        for (String key : map.keySet()) {
            k[j++] = key;
        }
        Arrays.sort(k);

        for (int z = 0; z < len; z++) {
            Object value = map.get(k[z]);
            // A null value is turned into an empty string, so the key still appears in the query,
            // as "key=".
            value = value == null ? "" : value;
            sortedMap.put(k[z], value);
        }
        return sortedMap;

    }
}
