package com.cydetec.common.vr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.webkit.WebResourceResponse;

import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoded panorama images by url: what is not held yet is decoded from the web cache
 * (WebViewCacheInterceptorInst), which CacheTask fills.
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

    /**
     * The image of the url; null when it is neither held nor cached as an image.
     */
    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = mImages.get(url);
        if (bitmap == null) {
            WebResourceResponse cached = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            if (cached == null) {
                return null;
            }
            try (InputStream data = cached.getData()) {
                bitmap = BitmapFactory.decodeStream(data);
            } catch (IOException e) {
                return null;
            }
            if (bitmap != null) {
                mImages.put(url, bitmap);
            }
        }
        return bitmap;
    }
}
