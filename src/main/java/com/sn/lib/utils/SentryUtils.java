package com.sn.lib.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>异常上报工具类:记录用户上下文,上报内容带上用户信息写入日志
 * </p>
 */

public final class SentryUtils
{
    private static final String TAG = "Sentry";

    private static Context sContext;
    private static final Map<String, Object> sExtras = new HashMap<>();
    private static String sDeviceId;
    private static String sUserId;

    private SentryUtils() {
    }

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
        ContextUtils.init(context);
    }

    /**
     * 设置当前用户:公共参数、设备号与用户 id,之后的每次上报都会带上
     */
    public static synchronized void setUser(Map extras, String deviceId, String userId) {
        sExtras.clear();
        if (extras != null) {
            for (Object key : extras.keySet()) {
                sExtras.put(String.valueOf(key), extras.get(key));
            }
        }
        sDeviceId = deviceId;
        sUserId = userId;
    }

    /**
     * 上报一条消息及其附加信息
     */
    public static synchronized void capture(String message, Map<String, ?> extra) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        if (extra != null && !extra.isEmpty()) {
            sb.append(" extra=").append(extra);
        }
        sb.append(" user={uid=").append(sUserId)
                .append(", deviceId=").append(sDeviceId)
                .append(", params=").append(sExtras).append('}');
        Log.e(TAG, sb.toString());
    }
}
