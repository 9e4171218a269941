/*
 * Keeps cache entries in a 64-entry LRU map in front of a directory holding one file per key, each
 * named by the MD5 hex of its key. get checks memory first and promotes a disk hit into memory,
 * replace writes both layers and remove clears both. Every public method is synchronized on the
 * single instance, which guards the map and the cacheDir set by init. Before init, or when the
 * directory cannot be made, getFile returns null and every disk step is skipped.
 */
package com.sina.okhttp.store;

import android.content.Context;

import com.sina.http.util.IoUtils;
import com.sina.okhttp.cache.CacheEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存的存取。最近用过的条目留在内存里，可以序列化的条目同时写到磁盘，重启后仍可读到
 */
public class CacheManager {

    private static final int MAX_MEMORY_ENTRIES = 64;

    private File cacheDir;

    /**
     * Access-ordered, so the least recently used entry is dropped first.
     */
    private final Map<String, CacheEntity<?>> memory = new LinkedHashMap<String, CacheEntity<?>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntity<?>> eldest) {
            // Checked after each put. When the 65th entry arrives the eldest is evicted, so the
            // map holds at most 64. An evicted entry can still be read back from disk if it was
            // written there.
            return size() > MAX_MEMORY_ENTRIES;
        }
    };

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Without init the cache lives in memory only.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "sn_http_cache");
        // If the directory cannot be created, cacheDir keeps its previous value, which is null
        // before any successful init.
        if (dir.exists() || dir.mkdirs()) {
            cacheDir = dir;
        }
    }

    public synchronized CacheEntity<?> get(String key) {
        if (key == null) {
            return null;
        }
        CacheEntity<?> entity = memory.get(key);
        if (entity == null) {
            entity = readFromDisk(key);
            if (entity != null) {
                // A disk hit is kept in memory so the next get skips the file read.
                memory.put(key, entity);
            }
        }
        return entity;
    }

    public synchronized boolean remove(String key) {
        if (key == null) {
            return false;
        }
        boolean removed = memory.remove(key) != null;
        File file = getFile(key);
        if (file != null && file.exists()) {
            // The result is true when either layer held the key.
            removed |= file.delete();
        }
        return removed;
    }

    /**
     * Replaces any entry under the key. Data that cannot be serialized is kept in memory only.
     */
    public synchronized CacheEntity<?> replace(String key, CacheEntity<?> entity) {
        if (key == null || entity == null) {
            return entity;
        }
        // The stored entity's key is set to the lookup key, whatever the caller had set.
        entity.setKey(key);
        memory.put(key, entity);
        File file = getFile(key);
        if (file != null) {
            byte[] bytes = IoUtils.serialize(entity);
            if (bytes == null) {
                // Deleting the file stops an older serialized entry from being read back once the
                // memory copy is evicted.
                file.delete();
            } else {
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write deletes the file so a truncated file is never deserialized
                    // later.
                    file.delete();
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
        }
        return entity;
    }

    private CacheEntity<?> readFromDisk(String key) {
        File file = getFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from the file length. The loop repeats read because a single call
            // may return fewer bytes than requested.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            Object object = IoUtils.deserialize(bytes);
            // Anything that is not a CacheEntity, or that fails to deserialize, counts as a miss.
            return object instanceof CacheEntity ? (CacheEntity<?>) object : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private File getFile(String key) {
        if (cacheDir == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so a
            // name may be shorter than 32 characters, but it is always the same for a given key.
            String name = new BigInteger(1, digest.digest(key.getBytes("UTF-8"))).toString(16);
            return new File(cacheDir, name);
        } catch (Exception e) {
            return null;
        }
    }

    private static class InstanceHolder {
        static final CacheManager INSTANCE = new CacheManager();
    }
}
