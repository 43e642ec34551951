package com.cydetec.common.vr.cache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.cydetec.common.vr.bean.CacheSettingBean;

import java.util.Map;

/**
 * The VR page's web cache. Only what opening the VR page needs: it keeps its settings and its
 * on/off flag, answers no request from a cache (null lets the WebView load it) and preloads
 * nothing; caching belongs to the cache work.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private CacheSettingBean mSettings;
    private boolean mCacheEnabled;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void initConfig(Context context, CacheSettingBean settings) {
        mSettings = settings;
    }

    public void initConfig(String json, Context context) {
    }

    public void cachePanoramas() {
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    public WebResourceResponse interceptRequest(String url) {
        return null;
    }

    /**
     * Answers false: nothing is preloaded.
     */
    public void prepareCacheUrlWithCallBack(Map<String, String> urls, CacheTask.TaskCallBack callBack) {
        callBack.onPostExecute(false);
    }
}
