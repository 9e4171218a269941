/*
 * Sends form-encoded POST requests for the push endpoints and downloads images over
 * HttpURLConnection, with a 20-second connect and read timeout for both. request builds a
 * multipart body from a Bundle, refreshes the NetworkState snapshot before connecting, and either
 * returns the body of a 2xx response or throws. execute makes the same call from inside the
 * service. downloadBitmap turns every failure into null instead of throwing.
 */
package com.sina.push.spns.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.storage.DeviceUtils;
import com.sina.push.spns.storage.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 推送接口的 HTTP 请求：参数以 multipart/form-data 提交（DeviceUtils.buildFormData），返回响应正文。
 */
public class HttpRequest {

    private static final String BOUNDARY = "----SinaPushFormBoundary7MA4YWxk";
    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server fails a
     * call after about 20 seconds in either phase.
     */
    private static final int TIMEOUT = 20000;

    private HttpRequest() {
    }

    /**
     * POST 请求；非 2xx 响应抛出 IOException。
     */
    public static String request(String url, Bundle params, Context context) throws IOException {
        // Refreshed before each request so the network type recorded in NetworkState matches the
        // connection about to be opened.
        NetworkState.refresh(context);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The opening boundary line is prepended here, and buildFormData supplies the parts
            // that follow it, using the same boundary as the Content-Type header.
            byte[] body = ("--" + BOUNDARY + "\r\n" + DeviceUtils.buildFormData(params, BOUNDARY)).getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // Any status outside 200..299, such as 304 or 500, becomes an IOException, so the
            // caller never sees the body of an error response.
            if (code < 200 || code >= 300) {
                throw new IOException("http " + code + " " + url);
            }
            return DeviceUtils.readStreamToString(connection.getInputStream());
        } finally {
            // Runs on success and on every exception, so the connection is released even when the
            // write or the status read fails.
            connection.disconnect();
        }
    }

    /**
     * 服务进程里的请求，同 request。
     */
    public static String execute(String url, Bundle params, SinaPushService service) throws IOException {
        return request(url, params, service.getApplicationContext());
    }

    /**
     * 下载失败返回 null。
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only 200 counts as success here, while request accepts any 2xx status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // BitmapFactory returns null when the bytes are not a decodable image, so the
                // caller gets null in that case too.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error("downloadBitmap " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
