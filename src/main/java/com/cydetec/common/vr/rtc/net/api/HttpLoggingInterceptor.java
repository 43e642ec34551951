package com.cydetec.common.vr.rtc.net.api;

import com.cydetec.common.vr.log.VrLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response code through VrLog. Only what opening the VR page needs:
 * every level above NONE logs the same line; body logging belongs to the net work.
 */
class HttpLoggingInterceptor implements Interceptor {

    enum Level {NONE, BASIC, HEADERS, BODY}

    private Level mLevel = Level.NONE;

    static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor();
    }

    HttpLoggingInterceptor setLevel(Level level) {
        mLevel = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (mLevel != Level.NONE) {
            VrLog.log("http " + request.method() + " " + request.url() + " -> " + response.code());
        }
        return response;
    }
}
