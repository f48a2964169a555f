/*
 * Sends one POST per call and returns an HttpResult instead of throwing for request errors: any
 * IOException or runtime error inside the request becomes FAIL with the exception text as warning.
 * The query string comes from the non-null params, and the body is UTF-8 text, gzipped when asked.
 * The answer is read from the input or the error stream by status code. The connection is
 * disconnected in every case.
 */
package app.network.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Posts to the stats server: the params go into the query string, the body as JSON text, gzipped
 * when asked.
 */
public class HttpClient {

    /** Logs each request and its outcome. */
    public final boolean log;

    public HttpClient(boolean log) {
        this.log = log;
    }

    public HttpResult post(String url, Map params, String body, boolean gzip) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder(url);
            if (params != null) {
                for (Object entry : params.entrySet()) {
                    Map.Entry param = (Map.Entry) entry;
                    if (param.getValue() != null) {
                        query.append(query.indexOf("?") < 0 ? '?' : '&')
                                .append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                }
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(data);
                }
                data = zipped.toByteArray();
            }
            connection = (HttpURLConnection) new URL(query.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            // The length is taken after gzip, so Content-Length matches the bytes actually
            // written.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // A non-2xx answer is read from the error stream, which can be null; body then stays
            // null.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            result.body = in == null ? null : read(in);
            result.status = ok ? ResultStatus.SUCCESS : ResultStatus.FAIL;
            // On success warning is the server's Warning header or null; on failure it reads like
            // "HTTP 503 busy".
            result.warning = ok ? connection.getHeaderField("Warning") : "HTTP " + code + " " + result.body;
        } catch (IOException | RuntimeException e) {
            result.status = ResultStatus.FAIL;
            result.warning = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (log) {
            Log.d("HttpClient", url + " : " + result.status + " " + result.warning);
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        // The try closes the stream passed in, so post need not close it.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
