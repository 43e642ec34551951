/*
 * Reads screen size in pixels from the context's display metrics, 0 for a null context, and
 * formats text.
 */
package com.cydetec.common.vr.util;

import android.content.Context;

public class Tools {

    public static int screenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static CharSequence formatString(String format, Object[] args) {
        // Uses the default locale, so decimals may print with a comma.
        return String.format(format, args);
    }
}
