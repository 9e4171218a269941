/*
 * Robust callback that logs patch-list, patch-fetch and apply results, and forwards apply outcomes
 * and exceptions to HotpatchStats.
 */
package com.sina.snhotpatch.report;

import com.meituan.robust.Patch;
import com.meituan.robust.RobustCallBack;
import com.sina.snbaselib.log.SinaLog;

import java.util.List;

/**
 * robust热更新日志输出
 */

public class RobustReport implements RobustCallBack {
    @Override
    public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
        SinaLog.error("SNHotpatchRobustReport.onPatchListFetched result:" + result + ",isNet:" + isNet);
        if (patches != null) {
            for (Patch p : patches ) {
                SinaLog.error("patch:" + p);
            }
        }
    }

    @Override
    public void onPatchFetched(boolean result, boolean isNet, Patch patch) {
        SinaLog.error("SNHotpatchRobustReport.onPatchFetched result:" + result + ",isNet:" + isNet + ",patch:" + patch);
    }

    @Override
    public void onPatchApplied(boolean result, Patch patch) {
        // Success reports status 1002 and failure reports 1003, both with an execution time of 0;
        // HotpatchStats sends them only once reporting is ready.
        if (result) {
            SinaLog.error("修复成功!!!,file:" + patch.getLocalPath());
            HotpatchStats.getInstance().reportPatch("", 1002, 0L);
        } else {
            SinaLog.error("修复失败!!!,file:" + patch.getLocalPath());
            HotpatchStats.getInstance().reportPatch("", 1003, 0L);
        }
    }

    /**
     * Robust log messages are ignored.
     */
    @Override
    public void logNotify(String log, String where) {

    }

    @Override
    public void exceptionNotify(Throwable throwable, String where) {
        // The where label is passed through and ends up in the info3 field.
        HotpatchStats.getInstance().reportException(throwable, where);
    }
}
