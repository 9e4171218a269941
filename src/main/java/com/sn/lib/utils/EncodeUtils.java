package com.sn.lib.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * <p>Base64 编解码,encode 与 decode 互逆
 * </p>
 */

public final class EncodeUtils
{
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private EncodeUtils() {
    }

    /**
     * 字符串(UTF-8)编码为 Base64 字节
     */
    public static byte[] encode(String s) {
        return Base64.encode(s.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64 字符串解码为原始字节
     */
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }
}
