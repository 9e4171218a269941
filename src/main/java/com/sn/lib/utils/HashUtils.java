package com.sn.lib.utils;

/**
 * <p>哈希工具类
 * </p>
 */

public final class HashUtils
{
    private HashUtils() {
    }

    /**
     * 字符串的 MD5 十六进制摘要,可用作文件名或缓存 key
     */
    public static String hash(String s) {
        return Md5Utils.md5(s);
    }
}
