/*
 * Static helpers for the share helpers: an HTTPS fetch, gender normalisation to "M" or "F",
 * timestamp suffixing, JPEG thumbnail compression and a QQ install check.
 */
package com.sn.lib.share.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.sn.lib.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public final class ShareUtils {

    /**
     * The URL must be HTTPS because the connection is cast to HttpsURLConnection. Any status other
     * than 200 returns null; otherwise the whole body is read and decoded as UTF-8.
     */
    static String readUrlToString(URL url) throws Exception {
        String reply = null;
        HttpsURLConnection con  = (HttpsURLConnection) url.openConnection();
        int                code = con.getResponseCode();
        if (code == 200) {
            InputStream         in  = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte                  buf[]    = new byte[1024];
            // The first pass writes zero bytes, then each read appends its bytes until read
            // returns -1.
            for (int c = 0; c != -1; c = in.read(buf)) {
                bos.write(buf, 0, c);
                bos.flush();
            }
            reply = bos.toString("utf-8");
        }
        return reply;
    }

    /**
     * 将分享出去性别中文字符转成英文
     *
     * @param gender 性别的中文字符
     * @return 性别英文字符
     */
    static String mapMaleFromChinese(String gender) {
        // Only an exact match gives "M"; null or any other text gives "F", and the two helpers
        // below follow the same rule.
        return "男".equals(gender) ? "M" : "F";
    }

    /**
     * 将分享出去性别数字转成英文
     *
     * @param gender 性别的数字字符
     * @return 性别英文字符
     */
    static String mapMaleFromNumber(String gender) {
        return "1".equals(gender) ? "M" : "F";
    }

    /**
     * 将分享出去性别字符转成英文
     *
     * @param gender 性别的字符
     * @return 性别英文字符
     */
    static String mapMaleFromLetter(String gender) {
        return "m".equals(gender) ? "M" : "F";
    }


    /**
     * Appends the current milliseconds straight onto the string with no separator; null yields
     * only the digits.
     */
    static String appendTimestamp(String url) {
        if (url == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return url + System.currentTimeMillis();
        }
    }

    /**
     * needRecycle true scales the longer side to 150 px keeping the aspect ratio, e.g. 300x200
     * becomes 150x100 and 200x400 becomes 75x150; false keeps the size. The result is a
     * quality-100 JPEG byte array.
     */
    static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        Bitmap bmpCompress;
        if (needRecycle) {
            int       originWidth  = bitmap.getWidth();
            int       originHeight = bitmap.getHeight();
            final int maxSize      = 150;
            int       compressWidth;
            int       compressHeight;

            if (originWidth > originHeight) {
                compressHeight = maxSize * originHeight / originWidth;
                compressWidth = maxSize;
            } else {
                compressWidth = maxSize * originWidth / originHeight;
                compressHeight = maxSize;
            }
            bmpCompress =
                    Bitmap.createScaledBitmap(bitmap, compressWidth, compressHeight, true);
        } else {
            bmpCompress = bitmap;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bmpCompress.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The input bitmap is recycled in both modes, so callers must not use it afterwards;
            // if compress throws, recycling is skipped and the returned array may be empty.
            bitmap.recycle();
        } catch (Exception e) {
            LogUtils.logException(e);
            e.printStackTrace();
        }
        byte[] data = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            LogUtils.logException(e);
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Scans every installed package for QQ's package name; a null list returns false.
     */
    static boolean isQqInstalled(Context context) {
        boolean             flag = false;
        PackageInfo         packageInfo;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                packageInfo = pinfo.get(i);
                String pn = packageInfo.packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
