package com.sn.lib.utils;

/**
 * <p>数字解析工具类
 * </p>
 */

public final class NumberUtils
{
    private NumberUtils() {
    }

    /**
     * 解析整数,null、空串或格式错误时返回 0
     */
    public static int parseInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }
}
