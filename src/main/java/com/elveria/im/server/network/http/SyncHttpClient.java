/*
 * Performs blocking HTTP GET and POST calls and returns the response body as a UTF-8 string. Every
 * request sends the saved login token in a "token" header. Any non-2xx status or I/O error
 * surfaces as HttpException. One instance is shared, and its context is replaced on each
 * getInstance call.
 */
package com.elveria.im.server.network.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求，每个请求带上登录token(请求头"token")
 */
public class SyncHttpClient {

    private static SyncHttpClient instance;
    private Context mContext;

    private SyncHttpClient(Context context) {
        mContext = context;
    }

    public static synchronized SyncHttpClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null) {
            instance = new SyncHttpClient(app != null ? app : context);
        } else {
            instance.mContext = app != null ? app : context;
        }
        return instance;
    }

    public String get(String url) throws HttpException {
        return request("GET", url, null);
    }

    public String post(String url, String json) throws HttpException {
        return request("POST", url, json);
    }

    private String request(String method, String url, String json) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The token is read on every request, so a token saved after login applies to the next
            // call without rebuilding the client. If none is saved, an empty header is sent.
            String token = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginToken", "");
            conn.setRequestProperty("token", token == null ? "" : token);
            // Only post passes a body; GET sends none and sets no Content-Type.
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200-299 fails; for example, 404 throws HttpException("HTTP 404: "
            // + url). This exception is not an IOException, so it passes the catch below
            // unchanged.
            if (code < 200 || code >= 300) {
                throw new HttpException("HTTP " + code + ": " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (IOException e) {
            // Timeouts after 15 seconds, malformed URLs and read errors are all IOExceptions and
            // are wrapped here. finally then disconnects in every case.
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
