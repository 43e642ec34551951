package com.cydetec.common.vr.util;

import android.content.Context;

/**
 * The video cache. Only what opening the VR page needs; the cache belongs to the cache work.
 */
public class VideoCacheUtils {
    private static final VideoCacheUtils INSTANCE = new VideoCacheUtils();

    public static VideoCacheUtils get() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
