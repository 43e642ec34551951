/*
 * Receives the outcome of an HttpCall through one method per case. Response cases get the Retrofit
 * Response, network and unexpected failures get the exception, and every method also gets the call
 * itself.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.io.IOException;

import retrofit2.Response;

public interface HttpCallback<T> {
    void success(Response<T> data, HttpCall<T> call);

    void unauthenticated(Response<T> data, HttpCall<T> call);

    void clientError(Response<T> data, HttpCall<T> call);

    void serverError(Response<T> data, HttpCall<T> call);

    void networkError(IOException e, HttpCall<T> call);

    void unexpectedError(Throwable t, HttpCall<T> call);

    void noContent(Response<T> data, HttpCall<T> call);
}
