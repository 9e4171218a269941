/*
 * Reads and writes the local_storage table; each row holds a key, a value, a validity period in
 * seconds, an expiry time in epoch seconds, and the row's byte size. A reserved row keyed
 * _local_storage_size_key_ keeps the running total of data_size. insert and delete update that
 * total in the same transaction as their own write. query returns the value and moves expire_time
 * to now plus the row's valid_time. deleteAll also removes the reserved row, so the total then
 * reads as 0.
 */
package com.sina.hybridlib.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class LocalStorageDao {

    private SQLiteDatabase database = null;

    public LocalStorageDao(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table local_storage ("
                + "key text primary key, "
                + "value text, "
                + "valid_time integer default 0, "
                + "expire_time integer default 0, "
                + "data_size integer default 0)");
    }

    public int insert(String key, String value, long validTime) {

        if (TextUtils.isEmpty(key)) {
            return -1;
        }

        long i;
        database.beginTransaction();
        try {
            // The size already recorded for this key (0 when the key is new) is subtracted below,
            // so replacing a row does not count it twice.
            int key_value_size = getSizeOf(key);
            int data_size = 0;
            try {
                // Size is the UTF-8 byte length of key plus value, a null value counting 0; key
                // 'ab' with value 'é' gives 2 + 2 = 4.
                data_size = (key.getBytes("UTF-8").length + ((value != null) ? value.getBytes("UTF-8").length : 0));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data_size = (key.getBytes().length + ((value != null) ? value.getBytes().length : 0));
            }

            // validTime is added in seconds to the current epoch second.
            long expireTime = (System.currentTimeMillis() / 1000) + validTime;

            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            values.put("data_size", data_size);
            values.put("valid_time", validTime);
            values.put("expire_time", expireTime);

            // Example: total 100, old size of this key 10 and new size 4 gives 94. The total is
            // read before the replace, and saveTotalSize then rewrites the reserved row.
            int newSize = (getTotalSize() + data_size - key_value_size);
            // replaceOrThrow drops any row with the same primary key and inserts this one. It
            // returns the new row id or throws, and a throw skips setTransactionSuccessful so the
            // transaction rolls back.
            i = database.replaceOrThrow("local_storage", null, values);
            saveTotalSize(newSize);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (LocalStorage.DEBUG) {
            Log.e("database", "after set");
        }
        logAll();

        // The row id is narrowed to int; LocalStorage treats any value above 0 as success.
        return (int) i;
    }

    public String query(final String key) {
        final Cursor cursor = database.query(
                "local_storage",
                new String[]{"value", "valid_time"},
                "key = ?", new String[]{key},
                null, null, null);

        String value = null;
        if (cursor != null) {
            long validTime = 0l;
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
                validTime = cursor.getLong(cursor.getColumnIndex("valid_time"));
            }
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the key has no row, in which case the update matches nothing.
            long expireTime = (System.currentTimeMillis() / 1000) + validTime;

            final ContentValues values = new ContentValues();
            values.put("expire_time", expireTime);

            database.update("local_storage", values, "key = ? ", new String[]{key});
        }
        if (LocalStorage.DEBUG) {
            Log.e("database", "after get");
        }
        return value;

    }

    public int delete(String key) {

        if (key == null) {
            return -1;
        }
        int i;
        database.beginTransaction();
        try {
            // The key's size is read before the delete; a missing key subtracts 0.
            int newSize = (getTotalSize() - getSizeOf(key));
            i = database.delete("local_storage", "key = ?", new String[]{key});
            saveTotalSize(newSize);
            database.setTransactionSuccessful();
            if (LocalStorage.DEBUG) {
                Log.e("database", "after delete newSize = " + newSize);
            }
        } finally {
            database.endTransaction();
        }
        logAll();

        return i;
    }

    public int deleteAll() {
        return database.delete("local_storage", null, null);
    }

    /**
     * The total size is kept in the data_size column of a reserved row.
     */
    public int getTotalSize() {
        Cursor cursor = database.query("local_storage",
                new String[]{"data_size"},
                "key = ?", new String[]{"_local_storage_size_key_"},
                null, null, null);

        // Stays 0 when the reserved row does not exist yet, as on a fresh table or after
        // deleteAll.
        int sizeValue = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sizeValue = cursor.getInt(cursor.getColumnIndex("data_size"));
            }

            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        if (LocalStorage.DEBUG) {
            Log.e("database", "getSize : " + sizeValue);
        }

        return sizeValue;
    }

    public int getSizeOf(String key) {
        Cursor cursor = database.query("local_storage",
                new String[]{"data_size"},
                "key = ?", new String[]{key},
                null, null, null);

        int sizeValue = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sizeValue = cursor.getInt(cursor.getColumnIndex("data_size"));
            }
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return sizeValue;

    }

    /**
     * Uses replace, so the reserved row is created on first use; its other columns get NULL or
     * their default of 0.
     */
    public int saveTotalSize(int newSize) {

        ContentValues values = new ContentValues();
        values.put("key", "_local_storage_size_key_");
        values.put("data_size", newSize);
        long i = database.replaceOrThrow("local_storage", null, values);
        return (int) i;
    }

    /**
     * Debug-only dump of every row, the reserved size row included.
     */
    public void logAll() {
        if (!LocalStorage.DEBUG) {
            return;
        }

        Cursor c = database.rawQuery("select * from local_storage", null);

        if (c != null) {

            while (c.moveToNext()) {
                Log.e("database",
                        c.getString(c.getColumnIndex("key")) + "     " +
                                c.getString(c.getColumnIndex("value")) + "       " +
                                c.getString(c.getColumnIndex("data_size")) + "    " +
                                c.getLong(c.getColumnIndex("valid_time")) + "    " +
                                c.getLong(c.getColumnIndex("expire_time"))
                );
            }

            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
