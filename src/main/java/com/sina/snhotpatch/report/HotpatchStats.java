/*
 * Builds hot-patch event reports as maps of type, subtype, stime, etime and info fields and tracks
 * them as apm events through BasicEvent. Each report method fills a fresh map and hands it to
 * send. send drops the report unless reporting is enabled and a session id is set, and otherwise
 * adds that id under seId. Tracking failures are printed and swallowed, so they do not reach the
 * reporting callers.
 */
package com.sina.snhotpatch.report;

import android.text.TextUtils;

import com.sina.simasdk.event.BasicEvent;
import com.sina.snhotpatch.util.StackTraces;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志统计
 */

public class HotpatchStats {
    private boolean enabled = false; // 是否允许统计上报
    private String seId = null;

    private static class HotpatchStatsHolder {
        private static HotpatchStats instance = new HotpatchStats();
    }

    public static HotpatchStats getInstance() {
        return HotpatchStatsHolder.instance;
    }

    /**
     * Both conditions are required: enabled alone, with a null or empty seId, still blocks
     * sending.
     */
    private boolean isReady() {
        return (this.enabled && !TextUtils.isEmpty(this.seId));
    }

    public void reportThreadPool(String logid, int mode) {
        // type,subtype,stime,etime,info,info2,info3
        Map<String,Object> params = new HashMap<>();
        params.put("type", "hotpatch");
        params.put("subtype", "threadpool_module");
        params.put("stime", String.valueOf(System.currentTimeMillis()));
        params.put("etime", "");
        params.put("info", "");
        params.put("info2", String.valueOf(mode));
        send(logid, params);
    }

    public void reportDownload(String logid, String url, long downloadCostTime,int status) {
        // type,subtype,stime,etime,info,info2,info3
        Map<String,Object> params = new HashMap<>();
        params.put("type", "hotpatch");
        params.put("subtype", "download_module");
        // This field receives the download cost passed in, not a timestamp, while etime holds the
        // current time.
        params.put("stime", String.valueOf(downloadCostTime));
        params.put("etime", String.valueOf(System.currentTimeMillis()));
        params.put("info", url);
        params.put("info2", String.valueOf(status));
        send(logid, params);
    }

    public void reportPatch(String logid, int status, long executeTime) {
        Map<String,Object> params = new HashMap<>();
        params.put("type", "hotpatch");
        params.put("subtype", "patch_module");
        params.put("stime", String.valueOf(System.currentTimeMillis()));
        params.put("etime", "");
        params.put("info", "");
        params.put("info2", String.valueOf(status));
        // Status goes to info2 and execution time to info3; for example, RobustReport sends status
        // 1002 or 1003 with a time of 0.
        params.put("info3", String.valueOf(executeTime));
        send(logid, params);
    }

    public void reportException(Throwable e, String where) {
        Map<String,Object> params = new HashMap<>();
        params.put("type", "hotpatch");
        params.put("subtype", "exception_module");
        params.put("stime", String.valueOf(System.currentTimeMillis()));
        params.put("etime", "");
        params.put("info", e.getMessage());
        params.put("info2", StackTraces.formatStackTrace(e));
        params.put("info3", where);
        // Sent with an empty logid; info may be null when the throwable has no message.
        send("", params);
    }

    private void send(String logid, Map<String,Object> params) {
        if (!isReady()) {
            return;
        }

        try {
            BasicEvent event = new BasicEvent("_code", "apm").setMethod(logid).addAttributes(attachSeId(params));
            event.track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null map yields a new empty map without seId; otherwise the given map is changed in place
     * and returned.
     */
    public Map<String, Object> attachSeId(Map<String, Object> params) {
        if (params == null) {
            return new HashMap<>();
        }
        params.put("seId", this.seId);
        return params;
    }

    // 状态上报入口，当前为空实现
    public void reportStatus(String logid, int status) {
    }
}
