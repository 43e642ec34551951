package com.cydetec.common.vr.rtc.net.api;

/**
 * A Retrofit call whose outcome goes to the matching HttpCallback method.
 */
public interface HttpCall<T> {

    void enqueue(HttpCallback<T> callback);

    void cancel();

    HttpCall<T> clone();
}
