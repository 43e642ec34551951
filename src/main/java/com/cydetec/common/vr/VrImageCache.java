/*
 * Keeps one shared, in-memory set of decoded bitmaps keyed by url, and fills misses by decoding
 * the body stored in the web cache's HTTP cache directory.
 */
package com.cydetec.common.vr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.cache.utils.OKHttpFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoded panorama images by url: what is not held yet is decoded from the web cache's HTTP cache
 * (null when the url is not cached there).
 */
public class VrImageCache {
    private static final VrImageCache INSTANCE = new VrImageCache();

    /**
     * LruCache's default sizeOf counts each entry as 1, so at most 16 bitmaps stay, and the least
     * recently used is dropped first.
     */
    private final LruCache<String, Bitmap> mImages = new LruCache<>(16);
    private boolean mTrueRequest;

    public static VrImageCache getInstance() {
        return INSTANCE;
    }

    public void setTrueRequest(boolean trueRequest) {
        mTrueRequest = trueRequest;
    }

    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = mImages.get(url);
        File cacheDir = WebViewCacheInterceptorInst.getInstance().getCacheDir();
        // Disk is read only on a miss, and only once settings exist, since getCacheDir is null
        // before then.
        if (bitmap == null && cacheDir != null) {
            InputStream in = OKHttpFile.getCacheFile(cacheDir, url);
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // A failed decode is not stored, so the next get for that url reads the disk again.
            if (bitmap != null) {
                mImages.put(url, bitmap);
            }
        }
        return bitmap;
    }
}
