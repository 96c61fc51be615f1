/* Stand-in for the U8 SDK's PostUtil: an HTTP POST of a body on a worker thread, the response body handed
 * to the listener on the main thread ("" on failure). */
package com.u8.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Each call spawns its own thread; the body goes as UTF-8 JSON with 10-second connect and read
 * timeouts, and an HTTP error status also counts as failure.
 */
public class PostUtil {
    private static final PostUtil instance = new PostUtil();

    public static PostUtil getInstance() { return instance; }

    public void getPostRetsult(final String body, final String url, final PostUtilsListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String ret = post(body, url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRet(ret);
                    }
                });
            }
        }).start();
    }

    private static String post(String body, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e("PostUtil", "post to " + url + " failed: " + e);
            return "";
        }
    }
}
