/*
 * Process-wide key/value store backed by the local_storage table. getInstance lazily builds one
 * manager, which opens the writable database through LocalStorageHelper and wraps it in a
 * StorageTable. put, get, remove and clear forward to that table. put first refuses the write once
 * the stored byte total has reached MAX_SIZE.
 */
package cn.com.garmetra.lib.base.jscore.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 存储管理器
 */
public class StorageManager {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * When true, StorageTable logs gets, sets, deletes and size reads, and dumps every row after
     * each insert and delete.
     */
    public static boolean debug = false;

    private SQLiteDatabase database = null;
    private static volatile StorageManager instance = null;

    StorageTable table = null;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, compared with the UTF-8 byte total kept in
     * StorageTable's bookkeeping row.
     */
    private static int MAX_SIZE = 10 * 1024 * 1024;

    private StorageManager(Context context) {
        LocalStorageHelper localStorageHelper = new LocalStorageHelper(context);
        database = localStorageHelper.getWritableDatabase();
        table = new StorageTable(database);
    }

    public static StorageManager getInstance(Context context) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 389,
                new Class[]{Context.class}, StorageManager.class);
        if (patchResult.isSupported) {
            return (StorageManager) patchResult.result;
        }
        // Double-checked locking: instance is volatile, so a thread passing the outer check sees a
        // fully built manager. The application context is passed, so the singleton does not hold
        // the caller's context.
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个kv值
     */
    public int put(String key, String value) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 391,
                new Class[]{String.class, String.class}, int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        // Returns 2 when full and 0 when insert returns a positive row id. It returns 1 otherwise,
        // including for an empty key, where insert gives -1. The check uses the total before this
        // value is added: with 10,485,000 bytes stored, a 2,000-byte put still goes through.
        if (table.getTotalSize() >= MAX_SIZE) {
            return 2;
        }
        if (table.insert(key, value) > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 获取一个k的值
     */
    public String get(String key) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 392, new Class[]{String.class},
                String.class);
        if (patchResult.isSupported) {
            return (String) patchResult.result;
        }
        return table.queryValue(key);
    }

    /**
     * 删除一个k
     */
    public int remove(String key) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 393, new Class[]{String.class},
                int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        return table.deleteValue(key);
    }

    /**
     * 全部删除
     */
    public int clear() {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 394, new Class[0], int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        return table.deleteAll();
    }
}
