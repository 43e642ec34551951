/*
 * Wraps each Retrofit Call of an HttpCall service method in HttpCallImpl. HttpCallImpl enqueues
 * the call and retries network failures on a cloned call until the method's budget runs out. It
 * then sorts the outcome by HTTP status into one HttpCallback method. Outcomes go to Retrofit's
 * callback executor when there is one, otherwise they run on the thread that reported them.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts service methods that return HttpCall&lt;T&gt;; other return types are left to the other
 * factories. A method's @RetryCount gives how many times a network error is tried again.
 */
public class HttpCallAdapterFactory extends CallAdapter.Factory {

    public static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != HttpCall.class) {
            return null;
        }
        // A raw HttpCall has no type argument to take the body type from, so setting up such a
        // method fails here.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("HttpCall must have generic type (e.g., HttpCall<ResponseBody>)");
        }
        // For HttpCall<? extends Foo> this yields Foo, the type the converter must produce.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        int retry = 0;
        // Without @RetryCount the budget stays 0, so the first network error is reported at once.
        for (Annotation annotation : annotations) {
            if (annotation instanceof RetryCount) {
                retry = ((RetryCount) annotation).count();
            }
        }
        final int retryCount = retry;
        final Executor executor = retrofit.callbackExecutor();
        return new CallAdapter<Object, HttpCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public HttpCall<?> adapt(Call<Object> call) {
                // Every adapted call starts with the method's full retry budget.
                return new HttpCallImpl<>(call, executor, retryCount);
            }
        };
    }

    private static class HttpCallImpl<T> implements HttpCall<T> {
        private final Call<T> call;
        private final Executor executor;
        private final int retryCount;

        HttpCallImpl(Call<T> call, Executor executor, int retryCount) {
            this.call = call;
            this.executor = executor;
            this.retryCount = retryCount;
        }

        @Override
        public void enqueue(final HttpCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, final Response<T> response) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            int code = response.code();
                            // 204 and 205 are tested before the general 2xx range, or they would
                            // reach success; 401 likewise comes before the 4xx range. So 204 goes
                            // to noContent, 200 to success, 401 to unauthenticated, 404 to
                            // clientError, 503 to serverError, and a 3xx that got this far to
                            // unexpectedError.
                            if (code == 204 || code == 205) {
                                callback.noContent(response, HttpCallImpl.this);
                            } else if (code >= 200 && code < 300) {
                                callback.success(response, HttpCallImpl.this);
                            } else if (code == 401) {
                                callback.unauthenticated(response, HttpCallImpl.this);
                            } else if (code >= 400 && code < 500) {
                                callback.clientError(response, HttpCallImpl.this);
                            } else if (code >= 500 && code < 600) {
                                callback.serverError(response, HttpCallImpl.this);
                            } else {
                                callback.unexpectedError(new RuntimeException("Unexpected response " + response),
                                        HttpCallImpl.this);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> c, final Throwable t) {
                    // Only IOExceptions are retried, and not after cancel. A Call runs once, so
                    // the retry enqueues a clone with one try fewer: a budget of 2 allows three
                    // attempts in all. The callback then receives the retry's wrapper as its call
                    // argument, not this one.
                    if (t instanceof IOException && retryCount > 0 && !call.isCanceled()) {
                        new HttpCallImpl<>(call.clone(), executor, retryCount - 1).enqueue(callback);
                        return;
                    }
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (t instanceof IOException) {
                                callback.networkError((IOException) t, HttpCallImpl.this);
                            } else {
                                callback.unexpectedError(t, HttpCallImpl.this);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Both outcome paths pass through here, so every HttpCallback method runs on the same
         * executor.
         */
        private void deliver(Runnable runnable) {
            if (executor != null) {
                executor.execute(runnable);
            } else {
                runnable.run();
            }
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public HttpCall<T> clone() {
            // The copy gets a fresh clone of the call plus the same executor and full budget, so
            // it can be enqueued even after this one has run.
            return new HttpCallImpl<>(call.clone(), executor, retryCount);
        }
    }
}
