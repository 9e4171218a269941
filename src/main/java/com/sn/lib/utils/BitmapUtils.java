/*
 * Decodes bitmaps from file paths, remote URLs and content Uris, optionally downsampling by a
 * power-of-two factor. Each sized decode runs twice: a bounds-only pass fills outWidth and
 * outHeight, calculateInSampleSize picks the factor, and a real decode then uses it. decodeBitmap
 * sends paths that LocalPathUtils accepts to decodeFile and otherwise downloads the whole body
 * into memory before the two passes.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * <p>图片解码工具类,带尺寸的方法按 2 的幂采样,使结果不超过要求的宽高(0 表示不限)
 * </p>
 */

public final class BitmapUtils
{
    private BitmapUtils() {
    }

    /**
     * 原尺寸解码;失败时返回 null
     */
    public static Bitmap decodeFile(String path) {
        return decodeBitmap(path, 0, 0);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, 0, 0);
    }

    /**
     * 采样解码,宽高不超过 reqWidth/reqHeight(0 表示该方向不限)
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds pass cannot read the file, outWidth and outHeight stay non-positive and
        // the factor falls back to 1; the second decode then also fails and returns null.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Must be reset, otherwise the second call would again return only bounds and no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 本地路径按文件解码;http(s) 地址先下载再解码,下载失败时返回 null
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (LocalPathUtils.isLocalPath(path)) {
            return decodeFile(path, reqWidth, reqHeight);
        }
        // The full response is buffered because the same bytes are decoded twice, which a network
        // stream could not supply.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(path).openStream()) {
            byte[] buffer = new byte[8192];
            // The loop ends on a read of 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any URL or network failure, including a malformed URL (an IOException subtype),
            // yields null.
            return null;
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        return decodeBitmap(path, reqWidth, reqHeight);
    }

    /**
     * 从 Uri 采样解码;打开失败时返回 null
     */
    public static Bitmap decodeUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it; each stream is
            // closed in its own finally.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception e) {
            // Any failure in either pass is logged together with the Uri and turns into null.
            LogUtils.e("BitmapUtils", "decodeUri failed: " + uri, e);
            return null;
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    /**
     * Doubles the factor until every limited side, divided by it, fits. Example: 4000x3000 with
     * limits 1000x1000 goes 1 (4000>1000), 2 (2000>1000), 4 (1000 and 750 fit), so the result is
     * 4. A zero or negative limit ignores that side; both zero give 1. Integer division is used.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Unknown bounds from a failed bounds pass mean no downsampling.
        if (width <= 0 || height <= 0) return sampleSize;
        while ((reqWidth > 0 && width / sampleSize > reqWidth)
                || (reqHeight > 0 && height / sampleSize > reqHeight)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
