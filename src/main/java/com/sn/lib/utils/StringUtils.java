package com.sn.lib.utils;

/**
 * <p>字符串工具类
 * </p>
 */

public final class StringUtils
{
    private StringUtils() {
    }

    /**
     * null 与长度为 0 都算空;只含空白字符不算空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
