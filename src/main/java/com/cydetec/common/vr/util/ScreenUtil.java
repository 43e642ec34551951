/*
 * Treats every orientation but landscape, including undefined or square, as portrait.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
