package com.sn.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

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
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * 采样解码,宽高不超过 reqWidth/reqHeight(0 表示该方向不限)
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight);
    }

    /**
     * 从 Uri 采样解码;打开失败时返回 null
     */
    public static Bitmap decodeUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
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
            LogUtils.e("BitmapUtils", "decodeUri failed: " + uri, e);
            return null;
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0) return sampleSize;
        while ((reqWidth > 0 && width / sampleSize > reqWidth)
                || (reqHeight > 0 && height / sampleSize > reqHeight)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
