package com.cydetec.common.vr.cache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.DbUtils;
import com.cydetec.common.vr.util.VrNativeViewUtils;
import com.cydetec.common.vr.cache.utils.OKHttpFile;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The VR page's web cache: an OkHttp client whose disk cache (under the app's cache dir, named by
 * the settings' cache tag) holds what is preloaded, and the panorama config of a work that the
 * host hands over (initConfig with its JSON), whose faces cachePanoramas fetches before saving
 * the config in the database. While the cache is enabled (the settings' android_cache_enable),
 * the WebView's GET requests for what the HTTP cache holds are answered from it.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private CacheSettingBean mSettings;
    private boolean mCacheEnabled;
    private Context mContext;
    private File mCacheDir;
    private OkHttpClient mHttpClient;
    private String mPanoramaConfig;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /**
     * New settings: the next fetch makes its client (and cache) from them.
     */
    public synchronized void initConfig(Context context, CacheSettingBean settings) {
        mSettings = settings;
        mContext = context.getApplicationContext();
        mCacheEnabled = settings != null && settings.getConfig() != null && settings.getConfig().isAndroid_cache_enable();
        mHttpClient = null;
        mCacheDir = null;
    }

    /**
     * Keeps a work's panorama config (the host's JSON) for cachePanoramas.
     */
    public void initConfig(String json, Context context) {
        mPanoramaConfig = json;
    }

    /**
     * Fetches the six faces of the kept config's panorama into the cache, then saves the config
     * (by its data.work_code). A config with no faces, or not JSON, is neither fetched nor saved.
     */
    public void cachePanoramas() {
        final String json = mPanoramaConfig;
        Map<String, String> faces = VrNativeViewUtils.getFaceUrls(json);
        if (faces == null) {
            VrLog.d("%s cachePanoramas: no faces in the config", "vr_cache");
            return;
        }
        prepareCacheUrlWithCallBack(faces, new CacheTask.TaskCallBack() {
            @Override
            public void onPostExecute(boolean result) {
                DbUtils dbUtils = VrBaseInProcess.isInit() ? VrBaseInProcess.getDbUtils() : VrBase.getDbUtils();
                if (result && dbUtils != null) {
                    long row = dbUtils.saveVrCacheConfig(null, null, json);
                    VrLog.d("%s cachePanoramas saved row %s", "vr_cache", row);
                }
            }
        });
    }

    public CacheSettingBean getSettings() {
        return mSettings;
    }

    /**
     * The directory of the HTTP cache, or null before the settings are given.
     */
    public File getCacheDir() {
        getHttpClient();
        return mCacheDir;
    }

    /**
     * The client that fetches through the HTTP cache: under the app's cache dir, in the folder
     * named by the settings' cache tag, of max_size MB.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (mHttpClient == null && mSettings != null) {
            CacheSettingBean.ConfigBean config = mSettings.getConfig();
            mCacheDir = new File(mContext.getCacheDir(), config.getCache_tag().getAndroid());
            mHttpClient = new OkHttpClient.Builder()
                    .cache(new Cache(mCacheDir, config.getMax_size() * 1024L * 1024L)).build();
        }
        return mHttpClient;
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
        File cacheDir = mCacheEnabled ? getCacheDir() : null;
        InputStream body = cacheDir == null ? null : OKHttpFile.getCacheFile(cacheDir, url);
        if (body == null) {
            return null;
        }
        CacheWebViewLog.d("from cache: " + url);
        String mimeType = URLConnection.guessContentTypeFromName(url.split("[?#]")[0]);
        return new WebResourceResponse(mimeType == null ? "application/octet-stream" : mimeType, "UTF-8", body);
    }

    /**
     * Fetches the urls (the map's values) into the HTTP cache; the callback gets whether all
     * requests went through. Before the settings are given it answers false.
     */
    public void prepareCacheUrlWithCallBack(Map<String, String> urls, CacheTask.TaskCallBack callBack) {
        OkHttpClient client = getHttpClient();
        if (client == null) {
            callBack.onPostExecute(false);
            return;
        }
        new CacheTask(client, callBack).execute(urls);
    }
}
