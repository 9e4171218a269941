package com.sn.lib.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * <p>MD5 工具类
 * </p>
 */

public final class Md5Utils
{
    private Md5Utils() {
    }

    /**
     * 字符串(UTF-8)的 MD5,32 位小写十六进制;输入为 null 或计算失败时返回空串
     */
    public static String md5(String s) {
        if (s == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
