/*
 * Stores string pairs in the local_storage table and keeps a running byte count in a bookkeeping
 * row keyed _local_storage_size_key_, whose data_size holds the sum of all value sizes. insert and
 * deleteValue read the current total and the key's old size, write the row, then replace the
 * bookkeeping row. Each does this inside one transaction, so the rows and the count change
 * together. getTotalSize and getDataSize read data_size back and return 0 when no row matches.
 */
package cn.com.garmetra.lib.base.jscore.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;

/**
 *
 * 存储器
 */
public class StorageTable {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The database is opened by StorageManager's helper; this class neither opens nor closes it.
     */
    private SQLiteDatabase database = null;

    public StorageTable(SQLiteDatabase database) {
        this.database = database;
    }

    public static void createTable(SQLiteDatabase database){
        if (PatchProxy.proxy(new Object[]{database}, null, changeQuickRedirect, true, 397, new Class[]{SQLiteDatabase.class}, void.class).isSupported) {
            return;
        }
        // key is the primary key, so a replace overwrites an existing row. data_size holds a
        // value's UTF-8 byte length, or the running total in the bookkeeping row.
        String sql = "create table local_storage (" +
            "key text primary key, " +
            "value text, " +
            "data_size integer default 0" +
            ")";
        database.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion){

    }

    public int insert(String key, String value){
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 398,
                new Class[]{String.class, String.class}, int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        // TextUtils.isEmpty treats null and "" alike; both return -1 without touching the
        // database.
        if(TextUtils.isEmpty(key)){
            return -1;
        }

        long result = 0;
        database.beginTransaction();
        try {
            // Read before the replace, so this is the size of the value being overwritten, or 0
            // for a new key.
            int oldSize = getDataSize(key);
            int dataSize = 0;
            try {
                dataSize = value == null ? 0 : value.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Java requires every platform to support UTF-8, so this branch is only a fallback
                // that measures with the default charset.
                dataSize = value == null ? 0 : value.getBytes().length;
            }
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            cv.put("data_size", dataSize);
            // Example: with a total of 100, a key that held 30 bytes, and a new value "héllo" of 6
            // UTF-8 bytes, the total becomes 100 + 6 - 30 = 76.
            int totalSize = getTotalSize() + dataSize - oldSize;
            // replaceOrThrow throws on failure, which skips setTransactionSuccessful, so
            // endTransaction rolls back both the row and the total. Its row id, cast to int, is
            // this method's return value.
            result = database.replaceOrThrow("local_storage", null, cv);
            updateTotalSize(totalSize);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (StorageManager.debug) {
            Log.e("database", "after set");
        }
        dumpTable();
        return (int)result;
    }
    public String queryValue(String key){
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 399, new Class[]{String.class},
                String.class);
        if (patchResult.isSupported) {
            return (String) patchResult.result;
        }
        String value = null;
        Cursor cursor = database.query("local_storage", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        if(cursor != null){
            // The body breaks at once, so this acts as a single check that takes the first row if
            // one exists. value stays null for a missing key or a stored null.
            while(cursor.moveToFirst()){
                value = cursor.getString(cursor.getColumnIndex("value"));
                break;
            }

            try {
                cursor.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StorageManager.debug) {
            Log.e("database", "after get");
        }

        return value;
    }
    public int deleteValue(String key){
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 400, new Class[]{String.class},
                int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        // Only null is rejected here. An empty key runs the delete and removes nothing, since
        // insert never stores one.
        if(key == null){
            return -1;
        }
        int result = 0;
        database.beginTransaction();
        try {
            // The key's size is subtracted before the row goes. A missing key has size 0, so the
            // total is rewritten unchanged.
            int totalSize = getTotalSize() - getDataSize(key);
            result = database.delete("local_storage", "key = ?", new String[]{key});
            updateTotalSize(totalSize);
            database.setTransactionSuccessful();
            if (StorageManager.debug) {
                Log.e("database", "after delete newSize = " + totalSize);
            }
        } finally {
            database.endTransaction();
        }
        dumpTable();
        return result;
    }
    public int deleteAll(){
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 401, new Class[0], int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        int result = 0;
        // This also deletes the bookkeeping row, so getTotalSize returns 0 afterwards. The
        // returned count includes that row when it was present.
        result = database.delete("local_storage", null, null);
        return result;
    }
    public int getTotalSize(){
        int result = 0;
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 402, new Class[0], int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        // Reads the running total from the bookkeeping row, which is 0 before the first insert.
        Cursor cursor = database.query("local_storage", new String[]{"data_size"}, "key = ?", new String[]{"_local_storage_size_key_"}, null, null, null);
        if(cursor != null){
            while(cursor.moveToFirst()){
                result = cursor.getInt(cursor.getColumnIndex("data_size"));
                break;
            }

            try {
                cursor.close();
            }
            catch (Exception e) {
                /* Do nothing */
            }
        }
        if (StorageManager.debug) {
            Log.e("database", "getSize : " + result);
        }
        return result;
    }
    public int getDataSize(String key){
        int result = 0;
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 403, new Class[]{String.class}, int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        // Returns the stored byte size for key, or 0 when no row matches.
        Cursor cursor = database.query("local_storage", new String[]{"data_size"}, "key = ?", new String[]{key}, null, null, null);
        if(cursor != null){
            while(cursor.moveToFirst()){
                result = cursor.getInt(cursor.getColumnIndex("data_size"));
                break;
            }

            try {
                cursor.close();
            }
            catch (Exception e) {
                /* Do nothing */
            }
        }
        return result;
    }
    public int updateTotalSize(int totalSize){
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{new Integer(totalSize)}, this, changeQuickRedirect, false, 404,
                new Class[]{int.class}, int.class);
        if (patchResult.isSupported) {
            return (Integer) patchResult.result;
        }
        int result = 0;
        ContentValues cv = new ContentValues();
        // Replacing on the primary key overwrites the previous total; the value column of this row
        // is left null.
        cv.put("key", "_local_storage_size_key_");
        cv.put("data_size", totalSize);
        result = (int)database.replaceOrThrow("local_storage", null, cv);
        return result;
    }
    /**
     * Logs every row, the bookkeeping row included, only when StorageManager.debug is set.
     */
    public void dumpTable(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 405, new Class[0], void.class).isSupported) {
            return;
        }
        if (StorageManager.debug == false) {
            return;
        }
        Cursor cursor = database.rawQuery("select * from local_storage", null);
        if(cursor != null){
            while(cursor.moveToNext()){
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String data_size = cursor.getString(cursor.getColumnIndex("data_size"));
                String log = key + "     " + value + "       " + data_size;
                Log.e("database", log);
            }
            try {
                cursor.close();
            }
            catch (Exception e) {
                /* Do nothing */
            }
        }
    }
}
