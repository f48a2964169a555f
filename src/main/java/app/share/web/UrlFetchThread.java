/*
 * Background fetch thread that reports to a Handler through two paths. messageType 5 downloads raw
 * bytes with downloadBytes and puts them under "imgdata". Any other type GETs the URL over HTTPS
 * and puts the body text under "result". The caller builds it with handler, URL and type, then
 * starts it.
 */
package app.share.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * One-shot fetch thread; the result goes to the handler with what = messageType. A failed fetch
 * sends the same what with an empty bundle.
 */
public class UrlFetchThread extends Thread {
    public String url;

    public Handler handler;

    /**
     * 5 selects the byte download; every other value selects the HTTPS text fetch.
     */
    public int messageType;

    public UrlFetchThread(Handler handler, String url, int messageType) {
        this.handler = handler;
        this.url = url;
        this.messageType = messageType;
    }

    @Override
    public void run() {
        // Stays null on the byte path; downloadBytes opens and closes its own connection.
        HttpsURLConnection conn = null;
        try {
            if (messageType == 5) {
                // A status of 300 or more makes downloadBytes return null, so the handler then
                // gets a bundle whose "imgdata" is null, not an empty message.
                byte[] result = UrlFetchThread.downloadBytes(url);
                Message msg = Message.obtain();
                msg.what = messageType;
                Bundle bundle = new Bundle();
                bundle.putByteArray("imgdata", result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                // The cast fails for a plain http URL, and the catch sends the empty message.
                conn = (HttpsURLConnection) new URL(url).openConnection();
                conn.setAllowUserInteraction(false);
                // HttpURLConnection does not follow a redirect that switches protocol, such as
                // HTTPS to HTTP; that reply keeps its 3xx code and ends in the empty message.
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.connect();
                int response = conn.getResponseCode();
                // Only HTTP 200 sends the result; any other code sends the empty message.
                if (response == HttpURLConnection.HTTP_OK) {
                    // 获取返回的数据
                    InputStream inptStream = conn.getInputStream();
                    // ISO-8859-1 turns each byte into one char of the same value, so multi-byte
                    // UTF-8 text arrives one char per byte and a receiver can recover the bytes
                    // with getBytes("ISO-8859-1").
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inptStream, "iso-8859-1"), 8);
                    StringBuilder sbuilder = new StringBuilder();
                    String linestr = null;
                    // readLine drops each line terminator and "\n" is appended instead: "a\r\nb"
                    // becomes "a\nb\n", so CRLF turns into LF and a non-empty body always ends
                    // with a newline; an empty body gives "".
                    while ((linestr = reader.readLine()) != null) {
                        sbuilder.append(linestr).append("\n");
                    }
                    inptStream.close();
                    String result = sbuilder.toString();
                    Message msg = Message.obtain();
                    msg.what = messageType;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(messageType);
                }
            }
        } catch (Exception e) {
            // I/O errors and a failing downloadBytes also land here; the reason is dropped.
            handler.sendEmptyMessage(messageType);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Reads the whole response body of an http or https URL into memory; it returns null for
     * status 300 and above and throws IOException on connection errors, which run() turns into the
     * empty message.
     */
    public static byte[] downloadBytes(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int response = conn.getResponseCode();
        // For example 200 reads the body, while an unfollowed 301, a 404 or a 500 disconnect and
        // return null.
        if (response >= 300) {
            conn.disconnect();
            return null;
        }
        InputStream is = conn.getInputStream();
        try {
            byte[] buff = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1; closing a ByteArrayOutputStream
            // has no effect, so the early return is fine.
            while (true) {
                int readed = is.read(buff);
                if (readed == -1) break;
                baos.write(buff, 0, readed);
            }
            byte[] data = baos.toByteArray();
            baos.close();
            return data;
        } finally {
            is.close();
            conn.disconnect();
        }
    }
}
