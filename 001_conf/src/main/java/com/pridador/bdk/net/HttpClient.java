/*
 * Performs blocking GET requests with HttpURLConnection and returns the body decoded as UTF-8.
 * Every failure becomes a null result: a bad URL, a timeout, a non-200 status or an I/O error.
 * Callers such as RegistService check for that null.
 */
package com.pridador.bdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP 客户端
 */
public class HttpClient {

    /**
     * Milliseconds: 3 s to connect and 10 s for each read. The read timeout bounds each blocking
     * read, not the whole response.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * GET 请求，成功时返回响应内容，任何失败返回 null
     */
    public static String get(RequestBuilder builder) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Only exactly 200 counts. Any other status, 204 included, returns null without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null return, so the connection is always
            // disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
