package com.sn.lib.utils;

import java.io.File;

/**
 * <p>判断地址是本地文件还是网络地址
 * </p>
 */

public final class LocalPathUtils
{
    private LocalPathUtils() {
    }

    /**
     * 不是 http(s) 地址,即为本地路径(绝对路径、file:// 或 content://)
     */
    public static boolean isLocalPath(String path) {
        if (path == null || path.length() == 0) return false;
        String lower = path.toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }

    /**
     * 是本地路径且文件存在
     */
    public static boolean isLocalFile(String path) {
        if (!isLocalPath(path)) return false;
        String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return new File(filePath).isFile();
    }
}
