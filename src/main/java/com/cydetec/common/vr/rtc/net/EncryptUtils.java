/*
 * Package-private helper that turns a UTF-8 key and message into a hex digest string for the net
 * package.
 */
package com.cydetec.common.vr.rtc.net;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class EncryptUtils {

    /**
     * The HMAC-SHA256 of data under key, as lower-case hex.
     */
    static String encryptHmacSHA256ToString(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // %02x gives each byte two hex digits and treats negatives as unsigned, so -1 becomes
            // "ff" and 10 becomes "0a"; 32 digest bytes give 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
