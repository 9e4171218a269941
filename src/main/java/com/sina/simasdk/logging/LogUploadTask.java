/*
 * Background task that wraps a JSON array of events in a signed envelope of partner, user and
 * device fields, encodes it, and sends it according to the mode from SdkSettings.networkPolicy.
 * a() reads three strings: a "jit" tag that picks the endpoint, the events JSON, and a flag that
 * allows the backup path. It builds the body, then posts it through post() to a URL from
 * buildUrl(), passes it to Config.getParam, or does both. It then reports the succeeded field to
 * the callback. currentMode() and matchesMode() let callers read the mode, with mode 2 reported as
 * 0.
 */
package com.sina.simasdk.logging;

import android.os.Build;
import android.text.TextUtils;

import com.sina.simasdk.Config;
import com.sina.simasdk.core.SdkSettings;
import com.sina.simasdk.utils.DataUtils;
import com.sina.simasdk.utils.Md5Utils;
import com.sina.snbaselib.threadpool.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传任务
 */
public class LogUploadTask extends AsyncTask<String, Integer, String> {

    /**
     * Shared by all tasks in the process; each envelope takes the next value, starting at 1, for
     * its sdkhttporder.
     */
    static private AtomicLong requestCounter = new AtomicLong(0);

    private UploadCallback callback;
    /**
     * Starts false, so a path that never reaches post(), such as an exception while building the
     * envelope, reports failure.
     */
    private boolean succeeded;

    public interface UploadCallback {
        void onResult(boolean success, int mode);
    }


    /**
     * 签名
     * @param contentBody 上报内容
     */
    private String sign(String contentBody) {
        // MD5 of "aphone", package, app version, device id and the body joined with no separators,
        // so the same events from another app or device give a different _rk.
        SdkSettings settings = SdkSettings.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("aphone");
        sb.append(settings.appPackage);
        sb.append(settings.appVersion);
        sb.append(settings.deviceId);
        sb.append(contentBody);
        return Md5Utils.md5(sb.toString());
    }

    /**
     * 构建地址
     * @param isJit 是否实时日志
     */
    private String buildUrl(boolean isJit) {
        StringBuilder url = new StringBuilder();
        // HTTPS needs both httpsEnabled and useHttps to be true; if either is false, http is used.
        boolean https = SdkSettings.getInstance().httpsEnabled ? SdkSettings.getInstance().useHttps : false;
        final String host = SdkSettings.getInstance().beaconHost;
        url.append(https ? "https://" : "http://");
        url.append(TextUtils.isEmpty(host) ? "beacon.sina.com.cn" : host);
        url.append(isJit ? "/mrt.gif" : "/mba");
        String sessionId = SdkSettings.getInstance().sessionId;
        // The session id is appended as raw text after "?", or after "&" if the URL already holds
        // a "?"; session "s=1" gives ".../mba?s=1".
        if (!TextUtils.isEmpty(sessionId)) {
            if (url.indexOf("?") > -1) {
                url.append("&");
                url.append(sessionId);
            } else {
                url.append("?");
                url.append(sessionId);
            }
        }
        return url.toString();
    }

    private String post(byte[] content, final String url) {
        OutputStream out = null;
        InputStream stream = null;
        BufferedReader in = null;
        HttpURLConnection conn = null;

        String ret = null;
        try {
            // 创建url资源
            URL httpUrl = new URL(url);
            if (httpUrl.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpsURLConnection)httpUrl.openConnection();
            } else {
                conn = (HttpURLConnection)httpUrl.openConnection();
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("User-Agent", SdkSettings.getInstance().userAgent);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "*");
            if (!SdkSettings.getInstance().plainPayload){
                // This call replaces the "*" value set just above, so gzip is requested unless
                // plainPayload is set.
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            out = conn.getOutputStream();
            out.write(content);
            out.close();

            // Only HTTP 200 counts as success; any other status, or any exception, leaves ret null
            // and succeeded false.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                stream = conn.getInputStream();
                in = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                String recv = null;
                for (line = in .readLine(); line != null; line = in .readLine()) {
                    // Lines are joined without newlines, so a body of "ok\ndone" returns "okdone";
                    // an empty 200 body returns "" rather than null.
                    recv = (recv != null ) ? (recv + line) : line;
                }
                ret = ((recv == null) ? "" : recv);
                succeeded = true;
            } else {
                succeeded = false;
            }
        } catch (Exception e) {
            succeeded = false;
        } finally {
            // The output stream is closed inside the try, so cleanup here covers only the response
            // stream, reader and connection.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    @Override
    protected String a(String... params) {
        String ret = null;
        try {
            SdkSettings settings = SdkSettings.getInstance();
            JSONObject container = new JSONObject();
            container.put("_pk", settings.partnerKey);
            container.put("_uk", settings.userKey);
            container.put("_src", "app");
            container.put("_v", "2.0");
            // _rk signs params[1] exactly as passed, before it is parsed into _ep.
            container.put("_rk", sign(params[1]));

            JSONObject cp = new JSONObject();
            cp.put("model", Build.MODEL);
            cp.put("brand", Build.BRAND);
            cp.put("rp", settings.screenSize);
            cp.put("mac", settings.mac);
            cp.put("idfv", "");
            cp.put("did", settings.fakeDid);
            cp.put("device_id", settings.deviceId);
            cp.put("un_id", settings.unionId);
            cp.put("pn", settings.packageName);
            cp.put("os", "android");
            cp.put("os_version", Build.VERSION.RELEASE);
            cp.put("carrier", settings.carrier);
            cp.put("chwm", settings.channelWm);
            cp.put("plt", "aphone");
            cp.put("appver", settings.appVersion);
            cp.put("appid", settings.appPackage);
            cp.put("from", settings.from);
            cp.put("appkey", settings.appKey);

            // extraInfo is copied through its string form, so adding sdkhttporder leaves the
            // settings object unchanged; device id "d" on the fourth request gives "d_4".
            JSONObject extra = new JSONObject(settings.extraInfo.toString());
            extra.put("sdkhttporder", settings.deviceId + "_" + requestCounter.incrementAndGet()); // 设置消息id 顺序号
            cp.put("ext", extra);
            container.put("_cp", cp);

            JSONArray ep = new JSONArray(params[1]);
            container.put("_ep", ep);

            String json = container.toString();
            if (TextUtils.isEmpty(json)) {
                succeeded = false;
            } else {
                byte[] data;
                // Without plainPayload, the body is UTF-8 text that is gzip-compressed and then
                // base64-encoded.
                if (settings.plainPayload) {
                    data = json.getBytes();
                } else {
                    data = DataUtils.gzip(json.getBytes("utf-8"));
                    data = DataUtils.base64Encode(data); // base64
                }

                Config config = settings.networkPolicy;
                // A null networkPolicy means mode 0, a direct post.
                final int mode = (config == null) ? 0 : config.getInterval();

                boolean enableBackupSender = false;
                // The backup flag counts only in mode 2 and comes from params[2], the page-url
                // flag sent by InteractionLogManager.
                if (mode == 2 && params.length >= 3) {
                    enableBackupSender = Boolean.valueOf(params[2]);
                }

                // Mode 0 only posts. Mode 1 passes the body and the callback to getParam and
                // returns null without calling the callback here. Mode 2 posts and, unless the
                // flag is true, also calls getParam, then reports the post result. Any other mode
                // neither posts nor hands off, so the callback gets false.
                if (mode == 0 || mode == 2) {
                    String url = buildUrl(params[0].equalsIgnoreCase("jit"));
                    if (!TextUtils.isEmpty(url)) {
                        ret = post(data, url);
                    } else {
                        succeeded = false;
                    }
                }

                if (!enableBackupSender) {
                    switch (mode) {
                        case 1:
                        case 2:
                            if (config != null) {
                                config.getParam(new String(data), callback);
                                // 非实时模式交由外部发送，不回调结果
                                if (mode == 1) {
                                    return null;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The mode passed here is always 0, whichever mode was used.
        if (callback != null) {
            callback.onResult(succeeded, 0);
        }
        return ret;
    }

    public void setCallback(UploadCallback cb) {
        callback = cb;
    }

    /**
     * 上报模式是否一致
     * @param mode 上报模式
     */
    public static boolean matchesMode(int mode) {
        // Mode 2 reads as 0 here, so matchesMode(2) is always false and matchesMode(0) is true for
        // both modes.
        return currentMode() == mode;
    }

    /**
     * 上报模式
     */
    protected static int currentMode() {
        Config config = SdkSettings.getInstance().networkPolicy;
        if (config == null || config.getInterval() == 2) {
            return 0;
        }
        return config.getInterval();
    }
}
