/*
 * Tells whether the calling process has the given name. It finds its own pid among
 * ActivityManager's running processes and compares names ignoring case. A pid that is not found,
 * or any exception, yields false.
 */
package com.sn.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * <p>Android 进程检查工具类
 * </p>
 */

public final class ProcessChecker {
    /**
     * 判断程序运行的进程是否是该进程
     */
    public static boolean isCurrentProcessName(Context context, String currentName) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    // Stops at the first pid match, because the process list holds each pid once.
                    if (process.processName.equalsIgnoreCase(currentName)) return true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
