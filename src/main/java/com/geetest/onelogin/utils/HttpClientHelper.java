/*
 * Sends one blocking JSON POST over HttpURLConnection and returns the reply body as a UTF-8
 * string. Callers can tell failure only by a null return, and the cause goes to the one-login log.
 * Android forbids network calls on the main thread, so callers must run it on a background thread.
 */
package com.geetest.onelogin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HttpClientHelper {

    /**
     * Posts data as JSON to url and returns the body of a 200 answer, or null when the request
     * fails or the status is another one. timeout is in milliseconds, for connect and for read.
     */
    public static String post(String url, JSONObject data, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            // The same value bounds connecting and each single read separately, so a slow body can
            // take longer than timeout in total.
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 yields null, even another 2xx such as 201; the second
            // getResponseCode call for the log returns the code already read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.error("post " + url + " status " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.error("post " + url + " " + e);
            return null;
        } finally {
            // Runs on every path, so the connection is released even after the early return or an
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
