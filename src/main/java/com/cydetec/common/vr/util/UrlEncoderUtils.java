/*
 * Detects and decodes percent-encoded text as UTF-8.
 */
package com.cydetec.common.vr.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class UrlEncoderUtils {
    /**
     * One % followed by two hex digits is enough: "a%2Fb" matches, "100%" does not.
     */
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    public static boolean hasUrlEncoded(String text) {
        return text != null && ENCODED.matcher(text).find();
    }

    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" returns the text unchanged; "+" also decodes to a
            // space.
            return text;
        }
    }
}
