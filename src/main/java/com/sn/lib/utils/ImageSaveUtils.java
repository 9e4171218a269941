/*
 * Saves a Bitmap into the shared Pictures directory and asks the media scanner to index it so
 * gallery apps list it. saveBitmap picks PNG or JPEG from the URL's path suffix, derives a file
 * name from the URL hash when none is given, writes at quality 100, deletes the file if writing
 * failed, and reports one of three int codes.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * <p>保存图片到系统相册
 * </p>
 */

public final class ImageSaveUtils
{
    private static final String TAG = "ImageSaveUtils";

    /**
     * 保存成功
     */
    private static final int RESULT_OK = 0;
    /**
     * 文件已存在且不覆盖
     */
    private static final int RESULT_EXISTS = 1;
    /**
     * 保存失败
     */
    private static final int RESULT_FAILED = -1;

    private ImageSaveUtils() {
    }

    /**
     * 把 bitmap 写到公共图片目录(Pictures)并通知媒体库扫描,使其出现在相册中
     *
     * @param url       图片地址;以 .png 结尾时存为 PNG,否则存为 JPEG
     * @param fileName  文件名(不含扩展名);为空时用 url 的 MD5,同一张图片再次保存会得到"已存在"
     * @param overwrite 文件已存在时是否覆盖
     * @return 0 保存成功,1 文件已存在,-1 失败
     */
    public static int saveBitmap(Context context, Bitmap bitmap, String url, String fileName, boolean overwrite) {
        if (context == null || bitmap == null || bitmap.isRecycled()) return RESULT_FAILED;
        if (TextUtils.isEmpty(fileName)) {
            if (TextUtils.isEmpty(url)) return RESULT_FAILED;
            // Hashing the URL maps the same URL to the same name on every save.
            fileName = HashUtils.hash(url);
        }
        boolean png = isPng(url);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs also returns true when the directory already exists.
        if (!FileUtils.mkdirs(dir)) return RESULT_FAILED;
        File file = new File(dir, fileName + (png ? ".png" : ".jpg"));
        // Checked before opening any stream, so an existing file is left untouched when overwrite
        // is false.
        if (file.exists() && !overwrite) return RESULT_EXISTS;

        FileOutputStream out = null;
        boolean written;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap cannot be encoded; PNG is lossless and
            // ignores the quality value.
            written = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            // Flushing inside the try makes an IO failure here count as an unwritten file.
            out.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, "save bitmap failed: " + e);
            written = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (!written) {
            // 写了一半的文件不留在相册目录
            FileUtils.deleteFile(file);
            return RESULT_FAILED;
        }
        // Scanning runs asynchronously with no callback, so OK is returned before the file is
        // indexed.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()},
                new String[]{png ? "image/png" : "image/jpeg"}, null);
        return RESULT_OK;
    }

    private static boolean isPng(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String path = url;
        // The query string is cut off first: ".../a.PNG?w=100" becomes ".../a.PNG", which
        // lowercased ends with ".png", so the result is true.
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        return path.toLowerCase(Locale.US).endsWith(".png");
    }
}
