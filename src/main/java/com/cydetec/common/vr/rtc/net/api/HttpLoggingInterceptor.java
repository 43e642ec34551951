/*
 * Starts at NONE, so nothing is printed until setLevel raises the level. Each request rereads the
 * level and HttpService's two switches, so a change applies from the next request on. The request
 * part is printed before the call proceeds and the response part after it. Bodies are read from
 * copies, so the request is still sent whole and the caller still reads the full response.
 */
package com.cydetec.common.vr.rtc.net.api;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and its response through a Printer, under HttpService's tag, as far as the
 * level says: BASIC the request and response lines, HEADERS also the headers, BODY also plain-text
 * bodies. HttpService.loggable() switches it off, and enableResponseLog() the response part.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private final Printer printer;
    /**
     * volatile, so a level set on one thread is seen by requests running on the HTTP client's
     * threads.
     */
    private volatile Level level = Level.NONE;

    private HttpLoggingInterceptor(Printer printer) {
        this.printer = printer;
    }

    public static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor(new LogPrinter());
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        Util.checkNotNull(level, "level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE || !HttpService.loggable()) {
            return chain.proceed(request);
        }
        String tag = HttpService.getHttpTAG();
        // BODY includes everything HEADERS prints, so logHeaders is true for both levels.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        printer.i(tag, "--> " + request.method() + ' ' + request.url());
        if (logHeaders) {
            logHeaders(tag, request.headers());
            if (logBody && requestBody != null) {
                // The body is written into a separate buffer for the log; proceed still sends the
                // request unchanged.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                if (Util.isPlaintext(buffer)) {
                    printer.i(tag, buffer.readString(charset(requestBody.contentType())));
                } else {
                    // contentLength is -1 when the body's length is unknown, which then prints as
                    // a "-1-byte" body.
                    printer.i(tag, "(binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
            printer.i(tag, "--> END " + request.method());
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is printed and then rethrown, so the caller still gets the IOException.
            printer.e(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // With response logging off, the request part has already been printed, but nothing about
        // the response is, not even the time.
        if (!HttpService.enableResponseLog()) {
            return response;
        }
        // The time is taken before the body is buffered below, so it does not include reading the
        // body.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        printer.i(tag, "<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(tag, response.headers());
            ResponseBody body = response.body();
            if (logBody && body != null) {
                BufferedSource source = body.source();
                // request(Long.MAX_VALUE) loads the whole body into the source's buffer without
                // consuming it, and only a clone is read for the log, so the caller's body stays
                // complete.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                if (Util.isPlaintext(buffer)) {
                    printer.i(tag, buffer.clone().readString(charset(body.contentType())));
                } else {
                    // Here the size is the count of buffered bytes, so it is exact, unlike the
                    // request's contentLength.
                    printer.i(tag, "(binary " + buffer.size() + "-byte body omitted)");
                }
            }
            printer.i(tag, "<-- END HTTP");
        }
        return response;
    }

    private void logHeaders(String tag, Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            printer.i(tag, headers.name(i) + ": " + headers.value(i));
        }
    }

    /**
     * Falls back to UTF-8 when there is no content type or it names no charset: "text/plain" gives
     * UTF-8, while "text/plain; charset=ISO-8859-1" gives Latin-1.
     */
    private static Charset charset(MediaType contentType) {
        return contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
    }

    /**
     * Prints to logcat; the extra strings follow the message on lines of their own.
     */
    private static class LogPrinter implements Printer {

        @Override
        public void v(String tag, String msg, String... objects) {
            log(Log.VERBOSE, tag, join(msg, objects));
        }

        @Override
        public void d(String tag, String msg, String... objects) {
            log(Log.DEBUG, tag, join(msg, objects));
        }

        @Override
        public void i(String tag, String msg, String... objects) {
            log(Log.INFO, tag, join(msg, objects));
        }

        @Override
        public void w(String tag, String msg, String... objects) {
            log(Log.WARN, tag, join(msg, objects));
        }

        @Override
        public void e(String tag, String msg, String... objects) {
            log(Log.ERROR, tag, join(msg, objects));
        }

        @Override
        public void wtf(String tag, String msg, String... objects) {
            log(Log.ASSERT, tag, join(msg, objects));
        }

        @Override
        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }

        /**
         * join("a", "b", "c") gives "a\nb\nc"; with no extras the message is returned unchanged.
         */
        private static String join(String msg, String... objects) {
            StringBuilder sb = new StringBuilder(msg);
            for (String object : objects) {
                sb.append('\n').append(object);
            }
            return sb.toString();
        }
    }
}
