package com.example.mylibrary.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the business server. They block: callers run them on a worker thread, and the
 * listener is called on that thread.
 */
public class HttpHelper {
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs {@code jsonBody} as JSON to {@code baseUrl + path} (baseUrl ends with a slash). With
     * isSSL the server is reached over HTTPS, so baseUrl starts with https:// and the platform's
     * trusted certificates check it.
     */
    public static void sendJsonPost(String baseUrl, boolean isSSL, String jsonBody, String path, HttpManagerListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            listener.onSuccess(read(in), code);
        } catch (IOException e) {
            listener.onFail(String.valueOf(e.getMessage()), -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
