/*
 * Creates Retrofit service proxies from one lazily created shared instance. Each createApi call
 * builds a new Gson, OkHttpClient and Retrofit. All clients write to and read from the same cookie
 * store, keyed by top private domain, so cookies received by one service are sent by the others to
 * that domain. The base URL overload gets its address from RtcUri and uses the debug flag as the
 * logging switch.
 */
package com.cydetec.common.vr.rtc.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@NBSInstrumented
public class HttpManager {

    /**
     * This is a synchronized map because OkHttp calls the cookie jar from whichever thread runs a
     * request, and several clients share the map.
     */
    private final Map<String, List<Cookie>> mCookieStore = Collections.synchronizedMap(new HashMap<String, List<Cookie>>());

    /**
     * Returns the live map, so changes made by a caller affect the cookies of every client.
     */
    public Map<String, List<Cookie>> getCookieStore() {
        return mCookieStore;
    }

    private static volatile HttpManager sInstance = null;


    private HttpManager() {

    }

    /**
     * Double-checked locking: the volatile field makes sure other threads see a fully constructed
     * instance without taking the lock on every call.
     */
    public static HttpManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    public <S> S createApi(boolean debugUrl, boolean isOverseas, Class<S> serviceClass) {
        // RtcUri.getUriBase returns the configured release server whatever the two flags are.
        // debugUrl also decides whether bodies are logged.
        return createApi(RtcUri.getUriBase(debugUrl, isOverseas), debugUrl, serviceClass);
    }

    public <S> S createApi(String serverUrl, boolean loggable, Class<S> serviceClass) {
        // serializeNulls writes null fields as JSON null. Complex map-key serialization writes
        // maps whose keys are not primitives as arrays of key-value pairs.
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .create();

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        if (loggable) {
            okHttpClient.addInterceptor(HttpLoggingInterceptor.createLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        okHttpClient.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // The whole response list is stored under the request's top private domain, the key
                // loadForRequest reads, so a later response for that domain replaces the earlier list.
                mCookieStore.put(url.topPrivateDomain(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = mCookieStore.get(url.topPrivateDomain());
                // Returns an empty list instead of null when no cookies are stored for the domain.
                return cookies != null ? cookies : new ArrayList<>();
            }
        });

        // Retrofit tries call adapter factories in the order they were added, so RxJava return
        // types go to the RxJava adapter before HttpCallAdapterFactory is asked.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .client(NBSOkHttp3Instrumentation.builderInit(okHttpClient)).build();
        return retrofit.create(serviceClass);
    }
}
