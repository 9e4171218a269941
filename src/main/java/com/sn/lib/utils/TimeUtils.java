package com.sn.lib.utils;

import java.util.Locale;

/**
 * <p>时长格式化
 * </p>
 */

public final class TimeUtils
{
    private TimeUtils() {
    }

    /**
     * 毫秒时长格式化为 mm:ss,满一小时为 h:mm:ss
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 毫秒时间点格式化为 mm:ss
     */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
