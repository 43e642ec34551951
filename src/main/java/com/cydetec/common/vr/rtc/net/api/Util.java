/*
 * Static helpers for null checks, quiet closing, a plaintext check on okio buffers and stack-trace
 * text. The class cannot be instantiated, and even reflection hits the exception in the
 * constructor.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.io.Closeable;
import java.io.EOFException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import okio.Buffer;

public class Util {

    private Util() {
        throw new IllegalStateException("No instances!");
    }

    public static <T> T checkNotNull(T object, String message) {
        Objects.requireNonNull(object, message);
        return object;
    }

    /**
     * A null argument does nothing. Runtime exceptions from close are thrown again, while checked
     * exceptions are dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies at most the first 64 bytes into a separate buffer, so the caller's buffer is not
     * consumed. It then reads up to 16 code points and returns false at the first ISO control
     * character. For example, "ok\n" is not plaintext because of the newline. An empty buffer
     * counts as plaintext.
     */
    public static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // inspect up to 16 code points of the first 64 bytes
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }

                int cp = prefix.readUtf8CodePoint();

                if (Character.isISOControl(cp)) {
                    return false;
                }
            }
            return true;

        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        // A null throwable gives an empty string instead of an exception.
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
