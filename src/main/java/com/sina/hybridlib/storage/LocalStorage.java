/*
 * Process-wide key-value store backed by SQLite, created lazily with double-checked locking on the
 * application context. Each operation is passed to LocalStorageDao. put refuses writes once the
 * tracked total size reaches maxSize, and otherwise maps the DAO's row id to a status code. The
 * other methods return the DAO's results unchanged.
 */
package com.sina.hybridlib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LocalStorage {

    /**
     * Quota in bytes, 10 × 1024 × 1024, compared with the stored sum of UTF-8 key and value
     * lengths.
     */
    private static int maxSize = 10485760;
    private static volatile LocalStorage instance;

    public static boolean DEBUG;

    private SQLiteDatabase database = null;
    LocalStorageDao dao;

    private LocalStorage(Context context) {
        LocalStorageOpenHelper helper = new LocalStorageOpenHelper(context);
        database = helper.getWritableDatabase();
        dao = new LocalStorageDao(database);
    }

    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalStorage.class) {
                if (instance == null) {
                    instance = new LocalStorage(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * @return 0 on success, 1 on failure, 2 when the storage is full
     */
    public int put(String key, String value, long validTime) {

        if (dao.getTotalSize() >= maxSize) {
            return 2;
        }

        int result = dao.insert(key, value, validTime);
        if (result > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public String get(String key) {
        return dao.query(key);
    }

    public int remove(String key) {
        return dao.delete(key);
    }

    public int clear() {
        return dao.deleteAll();
    }

    public int getSize() {
        return dao.getTotalSize();
    }
}
