/*
 * Attaches a file to an Intent as data plus MIME type, choosing a FileProvider content Uri with
 * grant flags on API level N and above and a plain file Uri below it.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * <p>Intent 设置文件 Uri:7.0 及以上通过 FileProvider(authority 为 包名 + ".provider")
 * 生成 content Uri,以下直接使用 file Uri
 * </p>
 */

public final class IntentUtils
{
    private IntentUtils() {
    }

    /**
     * 为 intent 设置文件数据及 MIME 类型
     *
     * @param writeAble 是否同时授予写权限(content Uri 时)
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        intent.setDataAndType(getUriForFile(context, file, intent, writeAble), type);
    }

    public static void setFileUri(Context context, Intent intent, String type, File file, boolean writeAble) {
        setIntentDataAndType(context, intent, type, file, writeAble);
    }

    private static Uri getUriForFile(Context context, File file, Intent intent, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Read access is always granted for the content Uri, write only when writeAble is
            // true; grants go to whoever receives this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The authority must match a provider the app declares, and the file must lie under a
            // path that provider exports; otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        // Below N no grant flags are added; the receiver opens the path directly.
        return Uri.fromFile(file);
    }
}
