package com.cydetec.common.vr.util;

import android.content.Context;

/**
 * The video cache. The SDK only starts it (init) and asks it for no video, so it keeps nothing;
 * the page's media come through the web cache (WebViewCacheInterceptorInst).
 */
public class VideoCacheUtils {
    private static final VideoCacheUtils INSTANCE = new VideoCacheUtils();

    public static VideoCacheUtils get() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
