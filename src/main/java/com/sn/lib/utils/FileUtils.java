/*
 * Collects file helpers: directory creation, recursive deletion, stream and file copying,
 * timestamp names, and mapping Uris to filesystem paths. Many public methods are aliases that
 * funnel into mkdirs, deleteFile or getPath. Copying is layered: copyFile opens the source and
 * calls copy, which opens the target and calls copyStream, and each layer closes only the stream
 * it opened. getPath returns file Uris directly and resolves content Uris through
 * DocumentsContract authorities or a query of the MediaStore DATA column.
 */
package com.sn.lib.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>文件工具类:目录创建、删除、复制,Uri 转文件路径
 * </p>
 */

public final class FileUtils
{
    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 8 * 1024;

    private FileUtils() {
    }

    // ---------------------------------------------------------------- 目录

    /**
     * 创建目录(含父目录),已存在时直接返回;返回目录是否存在
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) return false;
        if (dir.isDirectory()) return true;
        // mkdirs also returns false when the directory appeared meanwhile, e.g. created by another
        // thread; the second isDirectory check counts that as success.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            LogUtils.w(TAG, "mkdirs failed: " + dir);
            return false;
        }
        return true;
    }

    /**
     * 创建目录并返回该目录
     */
    public static File makeDirs(File dir) {
        // The outcome of mkdirs is discarded, so the returned File may not exist; only mkdirs
        // reports whether creation worked.
        mkdirs(dir);
        return dir;
    }

    public static File makeDirs(String path) {
        return makeDirs(new File(path));
    }

    public static File createDir(File dir) {
        return makeDirs(dir);
    }

    public static File createDir(String path) {
        return makeDirs(new File(path));
    }

    public static File ensureDir(String path) {
        return makeDirs(new File(path));
    }

    public static File getDir(String path) {
        return makeDirs(new File(path));
    }

    public static File getOrCreateDir(String path) {
        return makeDirs(new File(path));
    }

    /**
     * 确保目录存在,供写入前调用
     */
    public static File prepareDir(File dir) {
        return makeDirs(dir);
    }

    public static File prepareDirectory(File dir) {
        return makeDirs(dir);
    }

    // ---------------------------------------------------------------- 删除

    /**
     * 删除文件;目录连同其中内容一并删除。不存在时视为成功
     */
    public static boolean deleteFile(File file) {
        if (file == null) return false;
        // A missing path counts as success, so deleting the same path twice returns true both
        // times.
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete removes only empty directories; their
                    // results are ignored, so a leftover child shows up as failure of the final
                    // delete.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        // A null path gives false instead of throwing.
        return path != null && deleteFile(new File(path));
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    // ---------------------------------------------------------------- 复制

    /**
     * 目标文件已存在时询问是否覆盖
     */
    public interface ReplaceListener {
        boolean shouldReplace();
    }

    /**
     * 复制文件,目标目录不存在时创建;返回是否成功
     */
    public static boolean copyFile(File src, File dest) {
        return copyFile(src, dest, null);
    }

    public static boolean copyFile(File src, File dest, ReplaceListener listener) {
        if (src == null || dest == null || !src.isFile()) return false;
        if (dest.exists()) {
            // Declining replacement returns true: the existing target is kept and reported as
            // success.
            if (listener != null && !listener.shouldReplace()) return true;
            // The old target is removed first; if that fails nothing is copied.
            if (!dest.delete()) return false;
        }
        // Failure to create the parent is not checked here; opening the output stream then fails
        // and is logged in copy.
        mkdirs(dest.getParentFile());
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // copy closes only its output stream; the input opened here is closed in finally.
            return copy(in, dest);
        } catch (IOException e) {
            LogUtils.e(TAG, "copyFile failed: " + src + " -> " + dest, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 将输入流写入文件,不关闭输入流;返回是否成功
     */
    public static boolean copy(InputStream in, File dest) {
        if (in == null || dest == null) return false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // copyStream leaves both streams open; this method closes out, while in stays owned by
            // the caller.
            return copyStream(in, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "copy failed: " + dest, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 复制流内容,不关闭两端的流;返回是否成功
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        if (in == null || out == null) return false;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int len;
            // read returns -1 only at end of stream, so a zero-length read keeps the loop going.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Flushing before reporting success turns buffered write errors into a false result.
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copyStream failed", e);
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- 命名

    /**
     * 以当前时间生成文件名,如 20190101_120000_123.mp4
     */
    public static String createFileName(String extension) {
        // A new SimpleDateFormat per call, because that class is not thread-safe and cannot be
        // shared as a static.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // A null extension gives the bare timestamp; otherwise it is appended as given, so it must
        // carry its own dot.
        return extension == null ? name : name + extension;
    }

    // ---------------------------------------------------------------- Uri

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * Uri 转本地文件路径,支持 file、content(媒体库、文档)两类;取不到时返回 null
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        try {
            // isDocumentUri is available from KitKat, hence the version check and the NewApi
            // suppression on this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // Ids here take the form volume:relative path; only the primary volume is
                    // mapped, e.g. "primary:DCIM/a.jpg" becomes external storage root +
                    // "/DCIM/a.jpg", and any other volume gives null.
                    String[] split = docId.split(":");
                    if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // Ids with the "raw:" prefix already hold an absolute path after those four
                    // characters.
                    if (docId.startsWith("raw:")) return docId.substring(4);
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    // Ids take the form type:row id; the row id becomes the _id argument against
                    // the matching MediaStore table.
                    String[] split = docId.split(":");
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    // An id without a colon makes split[1] throw, which the catch below turns into
                    // null.
                    return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            // Content Uris that are not documents are queried directly for the DATA column.
            return queryDataColumn(context, uri, null, null);
        } catch (Exception e) {
            LogUtils.e(TAG, "getPath failed: " + uri, e);
            return null;
        }
    }

    /**
     * Reads the DATA column of the first matching row; a null cursor, no row or a missing column
     * gives null, while exceptions from query propagate to getPath's catch.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } finally {
            // The cursor is closed on every path, including when getString throws.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
