/*
 * Runs once on a background thread to wake the configured services. It downloads a JSON config and
 * parses it into ServiceGuardData. For each entry that holds a valid strategy with this guard's
 * code, it waits that strategy's delay, starts the service the entry describes, and reports the
 * Intent and the outcome to the optional listener. Entries are handled one after another, so their
 * delays add up.
 */
package com.sina.push;

import android.content.Context;
import android.content.Intent;

import com.sina.push.util.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Push服务保护：拉取 URL 上的配置（ServiceGuardData），对策略码匹配的每一项按配置的延迟拼出 Intent
 * 并 startService，结果逐条回调给 IGuardServiceListener。在 Utils.asyncExecute 的后台线程上运行。
 */
public class ServiceGuard implements Runnable {

    /**
     * 配置地址，SinaPush.setDebug 切换正式/测试地址。
     */
    public static String URL = "https://pushcloud.example/newsapp/pushcloud.d.json";

    public interface IGuardServiceListener {
        /**
         * @param intent  按配置拼好的 Intent
         * @param started startService 是否成功
         */
        void onGuardService(Intent intent, boolean started);
    }

    private final Context context;
    private final int strategyCode;
    /**
     * Set it before run() if results are wanted; it may stay null.
     */
    private IGuardServiceListener listener;

    public ServiceGuard(Context context, int strategyCode) {
        this.context = context;
        this.strategyCode = strategyCode;
    }

    public void setIGuardService(IGuardServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // fetch yields null on a non-200 status, and the parsed result is checked for null or
            // invalidity before any service is touched.
            ServiceGuardData data = ServiceGuardData.fromJson(fetch(URL));
            if (data == null || !data.isValid()) {
                PushLog.d("ServiceGuard: no valid config");
                return;
            }
            for (ServiceGuardData.IntentBean bean : data.getData()) {
                ServiceGuardData.StrategyInfo strategy = findStrategy(bean);
                if (strategy == null) {
                    continue;
                }
                // The delay is in seconds: a delay of 3 sleeps 3000 ms on this thread before the
                // start, and later entries wait behind it.
                if (strategy.getDelay() > 0) {
                    Thread.sleep(strategy.getDelay() * 1000L);
                }
                Intent intent = new Intent();
                bean.fillIntent(intent);
                boolean started = false;
                try {
                    // startService returns null when no matching service exists. It can also
                    // throw, for example when the platform forbids starting a service from the
                    // background. Both cases count as not started.
                    started = context.startService(intent) != null;
                } catch (Exception e) {
                    PushLog.e("ServiceGuard startService failed: " + e.getMessage());
                }
                PushLog.d("ServiceGuard " + strategy + " started=" + started);
                if (listener != null) {
                    listener.onGuardService(intent, started);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see it; the remaining entries are
            // skipped.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            PushLog.e("ServiceGuard failed: " + e.getMessage());
        }
    }

    /**
     * Returns the first strategy that is non-null, valid and carries this guard's code. It returns
     * null when the entry or its list is missing, or when nothing matches.
     */
    private ServiceGuardData.StrategyInfo findStrategy(ServiceGuardData.IntentBean bean) {
        if (bean == null) {
            return null;
        }
        List<ServiceGuardData.StrategyInfo> strategies = bean.getStrategy();
        if (strategies == null) {
            return null;
        }
        for (ServiceGuardData.StrategyInfo info : strategies) {
            if (info != null && info.isValid() && info.getCode() == strategyCode) {
                return info;
            }
        }
        return null;
    }

    /**
     * Reads the whole body as UTF-8 with 15 s connect and read timeouts. A non-200 status gives
     * null, and the finally block disconnects on every path.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
