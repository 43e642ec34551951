package com.cydetec.common.vr;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded panorama images by url. Only what opening the VR page needs: it holds what was put in;
 * filling it from the HTTP cache belongs to the cache and panorama work.
 */
public class VrImageCache {
    private static final VrImageCache INSTANCE = new VrImageCache();

    private final LruCache<String, Bitmap> mImages = new LruCache<>(16);
    private boolean mTrueRequest;

    public static VrImageCache getInstance() {
        return INSTANCE;
    }

    public void setTrueRequest(boolean trueRequest) {
        mTrueRequest = trueRequest;
    }

    public Bitmap get(String url) {
        return url == null ? null : mImages.get(url);
    }
}
