/*
 * Process-wide singleton wrapping a DiskLruCache that stores crash reports. The first getInstance
 * call fixes the directory, and later calls return the same instance whatever path they pass. A
 * file is copied into an entry through an editor that is committed on success and aborted on any
 * exception, and the input stream is closed either way.
 */
package com.common.lib.crash;

import com.common.lib.base.AutoRegisterObject;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.cache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache extends AutoRegisterObject {

    private static DiskCache instance;
    private DiskLruCache diskLruCache;
    private static final Object LOCK = new Object();

    public static DiskCache getInstance(String cacheDir) {
        // Creation is locked, so concurrent first calls still produce a single instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new DiskCache(cacheDir);
            }
        }
        return instance;
    }

    private DiskCache(String crashDir) {
        try {
            // App version 1, one value per entry and a 20 MiB limit (20 × 1024 × 1024 bytes). If
            // opening fails, diskLruCache stays null and each later write throws inside
            // writeStream, where the error is only printed.
            diskLruCache = DiskLruCache.open(new File(crashDir), 1, 1, 20971520L);    //20M
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onInit() {
    }


    public void writeStream(String fileName, InputStream inputStream) {
        if (inputStream == null) return;
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(fileName);
            // Writes value index 0, the only value each entry has.
            OutputStream outputStream = editor.newOutputStream(0);
            FileUtils.copyStream(inputStream, outputStream);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // The input stream is closed on success as well as on failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void writeFile(String fileName, File file) {
        if (file != null && file.exists()) {   //文件写入缓存,在stream   传入文件名+文件
            // Locks on the class, so file writes are serialized; a file that cannot be opened
            // returns without writing.
            synchronized (DiskCache.class) {
                FileInputStream fileInputStream;
                try {
                    fileInputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                writeStream(fileName, fileInputStream);
            }
        }
    }

    public void writeFileByPath(String fileName, String path) {
        writeFile(fileName, new File(path));
    }
}
