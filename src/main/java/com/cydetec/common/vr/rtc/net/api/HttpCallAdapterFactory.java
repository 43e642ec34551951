package com.cydetec.common.vr.rtc.net.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * The call adapter of the RTC APIs' own call type. Only what opening the VR page needs: it adapts
 * no type, so Retrofit asks its other factories; the call type belongs to the RTC/net work.
 */
class HttpCallAdapterFactory extends CallAdapter.Factory {

    static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }
}
