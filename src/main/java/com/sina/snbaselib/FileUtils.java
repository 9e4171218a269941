/*
 * Static file helpers: a lazily resolved patch directory that prefers app-specific external
 * storage, quiet closing of streams, and a size lookup that reads a file's available byte count.
 * getPatchDir depends on AppContext.init having supplied a Context.
 */
package com.sina.snbaselib;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {

  public static final String LOG_DIR = String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), "sina/logs");

  private static File cacheDir;

  private static File patchDir;

  private static File dataDir;

  private static File tempDir;

  private static File dirFile;

  private static String deployTag = "deploy";

  private static final String NEWS_SAVE_DIR = String.format("%s%s",
          Environment.getExternalStorageDirectory(), "/sina/news/save/");


  /**
   * 获取patch dir
   */
  @Nullable
  public static File getPatchDir() {
    Context context = AppContext.getInstance().getContext();
    if (context == null) {
      return null;
    }
    // Double-checked lazy init under the FileUtils class lock; once resolved, the directory is
    // cached for the life of the process.
    if (patchDir == null) {
      synchronized (FileUtils.class) {
        if (patchDir == null) {
          if (PermissionUtils.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            patchDir = context.getExternalFilesDir("patch");
          }
          // Falls back to the internal app_patch directory when storage permission is missing,
          // media isn't mounted, or getExternalFilesDir returned null.
          if (patchDir == null) {
            patchDir = context.getDir("patch", Context.MODE_PRIVATE);
          }
        }
      }
    }
    return patchDir;
  }

  /**
   * 安静地关闭一个closeable对象
   *
   * @param closeable closeable
   */
  public static void closeQuietly(Closeable closeable) {
    // Close errors are printed and swallowed; null is ignored.
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取文件大小
   *
   * @param file 文件对象
   * @return 文件大小
   */
  public static long getFileSize(File file) {

    long size = 0;
    // Only an existing regular file is measured; the size is what available() reports on a fresh
    // stream, the bytes remaining to read, and stays 0 on any read error.
    if (file != null && file.isFile() && file.exists()) {

      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
        size = fis.available();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        closeQuietly(fis);
      }
    } else {
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
      Log.e("获取文件大小", "文件不存在!");
    }
    return size;
  }



}
