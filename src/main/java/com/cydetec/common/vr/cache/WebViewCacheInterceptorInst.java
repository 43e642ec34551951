package com.cydetec.common.vr.cache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.browser.util.DataParseUtil;
import com.cydetec.common.vr.cache.utils.OKHttpFile;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The VR page's web cache: an OkHttp HTTP cache in the app's cache directory (max_size MB), filled
 * by preloading the urls the page names (CacheTask), and read back for the WebView's requests
 * while the cache is enabled (android_cache_enable). cachePanoramas belongs to the panorama work.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private CacheSettingBean mSettings;
    private boolean mCacheEnabled;
    private File mCacheDir;
    private OkHttpClient mHttpClient;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void initConfig(Context context, CacheSettingBean settings) {
        mSettings = settings;
        if (settings == null || settings.getConfig() == null) {
            return;
        }
        mCacheDir = new File(context.getCacheDir(), "vr_web_cache");
        mHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(mCacheDir, settings.getConfig().getMax_size() * 1024L * 1024L)).build();
        mCacheEnabled = settings.getConfig().isAndroid_cache_enable();
        CacheWebViewLog.d("initConfig dir: " + mCacheDir + " enabled: " + mCacheEnabled);
    }

    /**
     * The settings as JSON, in the form of CacheSettingBean.
     */
    public void initConfig(String json, Context context) {
        initConfig(context, DataParseUtil.fromJson(json, CacheSettingBean.class));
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
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    /**
     * The cached body of the url, or null (the WebView then loads it itself).
     */
    public WebResourceResponse interceptRequest(String url) {
        if (!mCacheEnabled || mCacheDir == null) {
            return null;
        }
        InputStream body = OKHttpFile.getCacheFile(mCacheDir, url);
        if (body == null) {
            return null;
        }
        CacheWebViewLog.d("from cache: " + url);
        String mimeType = URLConnection.guessContentTypeFromName(url.split("[?#]")[0]);
        return new WebResourceResponse(mimeType == null ? "application/octet-stream" : mimeType, "UTF-8", body);
    }

    /**
     * Fetches the urls (the map's values) into the cache; the callback hears whether that went
     * through. False at once when there is no cache.
     */
    @SuppressWarnings("unchecked")
    public void prepareCacheUrlWithCallBack(Map<String, String> urls, CacheTask.TaskCallBack callBack) {
        if (mHttpClient == null) {
            callBack.onPostExecute(false);
            return;
        }
        new CacheTask(mHttpClient, callBack).execute(urls);
    }
}
