/*
 * Measures a file or a whole directory tree by recursively summing file lengths, and formats byte
 * counts with 1024-based units.
 */
package com.sn.lib.utils;

import java.io.File;
import java.util.Locale;

/**
 * <p>文件大小计算与格式化
 * </p>
 */

public final class FileSizeUtils
{
    private FileSizeUtils() {
    }

    /**
     * 字节数格式化为 B/KB/MB/GB,保留两位小数
     */
    public static String formatSize(long size) {
        // Examples: 1023 gives "1023B", 1536 gives "1.50KB"; Locale.US keeps the decimal separator
        // a dot in every locale.
        if (size < 1024) return size + "B";
        double kb = size / 1024.0;
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /**
     * 文件或目录(含子目录)的总大小,格式化后返回
     */
    public static String getFormattedSize(File file) {
        return formatSize(getSize(file));
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long total = 0;
        // listFiles returns null for unreadable directories or IO errors; such directories count
        // as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getSize(child);
            }
        }
        return total;
    }
}
