/*
 * Formats an int as uppercase hex without leading zeros, reading four bits at a time from the most
 * significant nibble down.
 */
package cn.com.garmetra.lib.base.hybrid.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 常用的hex工具类
 */
public class HexUtils {
    public static ChangeQuickRedirect quickRedirect;

    private static  String hexDigits = "0123456789ABCDEF";

    public static String intToHex(int color){
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(color)}, null, quickRedirect, true,334,new Class[]{int.class},String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // Shifting by i*4 and masking with 0xF picks one nibble. Because i runs from 7 to 0,
            // the output is most significant first, and -1 gives "FFFFFFFF".
            int value = (color >> (i * 4)) & 0xF;
            // 高位的0不输出
            if (value > 0 || sb.length() > 0) {
                // Only leading zero nibbles are skipped: 0x00FF00A0 gives "FF00A0".
                sb.append(hexDigits.charAt(value));
            }
        }
        // An input of 0 has no nonzero nibble, so the result is the empty string rather than "0".
        return sb.toString();
    }
}
