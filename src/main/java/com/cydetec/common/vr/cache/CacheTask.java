/*
 * Fetches each value of one map as an address with OkHttp on an AsyncTask worker thread, reading
 * successful bodies in full and then asking VrImageCache for the same address. The loop stops at
 * the first exception and returns false; otherwise it returns true. The key of each fetched entry
 * is published as progress. On the main thread, onPostExecute passes the result to the optional
 * callback and then drops both references.
 */
package com.cydetec.common.vr.cache;

import android.os.AsyncTask;

import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.log.VrLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@NBSInstrumented
public class CacheTask extends AsyncTask<Map<String, String>, String, Boolean> {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    private OkHttpClient mHttpClient;
    private TaskCallBack mTaskCallBack;

    public CacheTask(OkHttpClient httpClient, TaskCallBack taskCallBack) {
        this.mHttpClient = httpClient;
        this.mTaskCallBack = taskCallBack;
    }

    public CacheTask(OkHttpClient httpClient) {
        this.mHttpClient = httpClient;
    }

    /**
     * Not reachable from outside; an instance built this way would have a null client.
     */
    private CacheTask() {
    }

    @Override
    protected Boolean doInBackground(Map<String, String>... params) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Only the first map is read, so at least one argument is required. Each key is only
        // reported through publishProgress, while its value is the address requested.
        final Map<String, String> map = params[0];
        for (String url : map.keySet()) {
            String value = map.get(url);
            try {
                Request request = new Request.Builder().url(value).build();
                Response response = mHttpClient.newCall(request).execute();
                boolean isSuccessful = response.isSuccessful();
                CacheWebViewLog.d(String.format("isSuccessful: %s isSuccessful: %b", value, isSuccessful));
                VrLog.d("%s cacheTask success = %s url = %s", "vr_cache", isSuccessful, value);
                if (isSuccessful) {
                    // Read the whole body so the response is written to the HTTP cache
                    response.body().string();

                    if (response.cacheResponse() != null) {
                        CacheWebViewLog.d(String.format("from cache: %s", value));
                    } else {
                        CacheWebViewLog.d(String.format("from server: %s", value));
                    }
                    // The flag is set before get is called for the same address on each success.
                    VrImageCache.getInstance().setTrueRequest(true);
                    VrImageCache.getInstance().get(value);
                    publishProgress(url);
                } else {
                    // Failed responses are closed here because their body is never read, which is
                    // what releases the connection in the success branch.
                    response.close();
                }
            } catch (IOException | IllegalArgumentException e) {
                // The first IOException or URL that does not parse stops the loop and returns
                // false, so later entries are never fetched.
                VrLog.d("%s cacheTask error %s", "vr_cache", e.getMessage());
                CacheWebViewLog.d(String.format("CacheTask fail: %s", value));
                // Each exit path pairs sufRunMethod with the preRunMethod call at the start.
                NBSRunnableInstrumentation.sufRunMethod(this);
                return false;
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Logs the map key sent by publishProgress.
        CacheWebViewLog.d(String.format("CacheTask onProgressUpdate: %s", values[0]));
    }

    @Override
    protected void onPostExecute(Boolean s) {
        CacheWebViewLog.d(String.format("CacheTask onPostExecute: %b", s));
        // The callback is null when the one-argument constructor was used. Clearing it and the
        // client means a finished task keeps neither alive.
        if (null != mTaskCallBack) {
            mTaskCallBack.onPostExecute(s);
            mTaskCallBack = null;
        }
        mHttpClient = null;
    }


    public interface TaskCallBack {
        void onPostExecute(boolean result);
    }

}
