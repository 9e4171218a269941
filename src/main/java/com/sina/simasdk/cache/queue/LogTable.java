/*
 * Shared store for event queues: each subclass names one SQLite table, and events are saved as
 * JSON rows with an autoincrement logid, read back in batches, then deleted or retried. Read-back
 * events carry their logid in pageName and their retry count in pageUrl, and deleteLog,
 * updateRetry and the batch methods find rows only through those two fields, so events must come
 * from queryLogs or queryFailed before being removed or retried. Every method uses the handles
 * held by DatabaseHelper, which must be initialised first. Subclasses decide in trimIfFull how to
 * cap the table before each insert.
 */
package com.sina.simasdk.cache.queue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sina.simasdk.cache.db.DatabaseHelper;
import com.sina.simasdk.event.BaseEvent;
import com.sina.simasdk.event.Trackable;
import com.sina.simasdk.utils.EventJsonConverter;

import java.util.ArrayList;
import java.util.List;

public abstract class LogTable {
    private String tableName;

    public LogTable() {
        // Works in the superclass constructor only because subclasses return a constant without
        // touching their own fields.
        tableName = getTableName();
    }

    // 创建表
    public void createTable(SQLiteDatabase db) {
        // ext1 holds the retry count as text; ext2 to ext5 are not written here.
        String ddl = "CREATE TABLE IF NOT EXISTS " + tableName +
                " (logid INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, ctime DATETIME, ext1 TEXT, " +
                "ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT)";
        db.execSQL(ddl);
    }

    // 插入单条日志
    public void insertLog(final Trackable trackable) {
        if (trackable == null || !(trackable instanceof BaseEvent))
            return;
        try {
            // The limit is checked before this row is added, so a table can hold one row past it.
            trimIfFull();
            // Any failure here, including an uninitialised helper, is printed and the event is
            // dropped.
            SQLiteDatabase db = DatabaseHelper.getCachedInstance().getWritableDb();
            BaseEvent event = (BaseEvent) trackable;
            ContentValues cv = new ContentValues();
            cv.put("content", EventJsonConverter.toJson(trackable));
            cv.put("ctime", Long.valueOf(event.getTimestamp()));
            db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提取日志
    public List<Trackable> queryLogs(int count) {
        int total = getCount();
        // A negative count means all rows; for example -1 with 50 rows stored becomes a limit of
        // 50.
        if (count < 0 || count > total) {
            count = total;
        }
        List<Trackable> list = new ArrayList<Trackable>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getCachedInstance().getReadableDb();
            // No ORDER BY, so the batch is whichever rows SQLite returns first, up to the limit.
            cursor = db.query(tableName, null, null, null, null, null, null, String.valueOf(count));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String json = cursor.getString(cursor.getColumnIndex("content"));
                    String logid = String.valueOf(cursor.getLong(cursor.getColumnIndex("logid")));
                    if (json != null) {
                        Trackable log = EventJsonConverter.fromJson(json);
                        // Row identity and retry count ride on the event so later delete and retry
                        // calls can find the row.
                        if (log instanceof BaseEvent) {
                            ((BaseEvent) log).setPageName(logid);
                            ((BaseEvent) log).setPageUrl(String.valueOf(cursor.getLong(cursor.getColumnIndex("ext1"))));
                        }
                        list.add(log);
                    } else {
                        // A row with no content cannot be rebuilt, so it is removed now and the
                        // batch comes back shorter than asked.
                        if (!TextUtils.isEmpty(logid))
                            db.delete(tableName, "logid=?", new String[]{logid});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return list;
    }

    // 删除单条日志
    public void deleteLog(final Trackable trackable) {
        if (trackable == null || !(trackable instanceof BaseEvent))
            return;
        BaseEvent event = (BaseEvent) trackable;
        // Without a logid in pageName there is no row to match, so nothing is deleted.
        if (TextUtils.isEmpty(event.getPageName()))
            return;
        SQLiteDatabase db = DatabaseHelper.getCachedInstance().getWritableDb();
        db.delete(tableName, "logid=?", new String[]{event.getPageName()});
    }

    // 删除日志
    public void deleteLogs(List<Trackable> list) {
        if (list == null || list.size() == 0)
            return;
        int size = list.size();
        SQLiteDatabase db = DatabaseHelper.getCachedInstance().getWritableDb();
        if (!db.isOpen())
            return;
        try {
            // The deletes commit together; an exception part way skips setTransactionSuccessful,
            // so endTransaction rolls all of them back.
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                deleteLog(list.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 清空日志表
    public void clearAll() {
        SQLiteDatabase db = DatabaseHelper.getCachedInstance().getReadableDb();
        db.execSQL("delete from " + tableName);
    }

    // 截断表
    public void trimTo(int count) {
        // Deletes the first count rows queryLogs returns; a count below zero or above the total
        // empties the table, and zero removes nothing.
        List<Trackable> list = queryLogs(count);
        deleteLogs(list);
    }

    // 获取总数量
    public int getLogCount() {
        return getCount();
    }

    public int getCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getCachedInstance().getReadableDb();
            cursor = db.rawQuery("select count(*) from " + tableName, null);
            if (cursor != null) {
                // count(*) always yields exactly one row, so no emptiness check is needed.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return count;
    }

    // 更新单条日志的重试次数（保存在 ext1），达到 3 次则删除
    public void updateRetry(Trackable trackable) {
        if (trackable == null || !(trackable instanceof BaseEvent))
            return;
        BaseEvent event = (BaseEvent) trackable;
        if (TextUtils.isEmpty(event.getPageName()))
            return;
        String ext1 = event.getPageUrl();
        // Trace: an empty pageUrl gives 1, "1" gives 2 and is stored, "2" gives 3 and the row is
        // deleted; text that is not a number jumps straight to 3.
        int retry;
        if (!TextUtils.isEmpty(ext1)) {
            try {
                retry = Integer.parseInt(ext1) + 1;
            } catch (Exception e) {
                retry = 3;
            }
        } else {
            retry = 1;
        }
        if (retry >= 3)
            deleteLog(trackable);
        else {
            SQLiteDatabase db = DatabaseHelper.getCachedInstance().getWritableDb();
            ContentValues cv = new ContentValues();
            cv.put("ext1", String.valueOf(retry));
            // Only ext1 changes; the row stays queued for the next batch.
            db.update(tableName, cv, "logid=?", new String[]{event.getPageName()});
        }
    }

    // 更新日志
    public void updateRetries(List<Trackable> list) {
        if (list == null || list.size() == 0)
            return;
        int size = list.size();
        SQLiteDatabase db = DatabaseHelper.getCachedInstance().getWritableDb();
        if (!db.isOpen())
            return;
        try {
            // Wrapped like deleteLogs, so a failure on any event rolls back every retry update and
            // delete in the batch.
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                updateRetry(list.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 提取失败日志
    public List<Trackable> queryFailed() {
        List<Trackable> list = new ArrayList<Trackable>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getCachedInstance().getReadableDb();
            // Picks only rows updateRetry has marked at least once, with no limit on how many.
            cursor = db.query(tableName, null, "ext1 IS NOT NULL", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String json = cursor.getString(cursor.getColumnIndex("content"));
                    Trackable log = EventJsonConverter.fromJson(json);
                    if (log instanceof BaseEvent) {
                        ((BaseEvent) log).setPageName(String.valueOf(cursor.getLong(cursor.getColumnIndex("logid"))));
                        ((BaseEvent) log).setPageUrl(String.valueOf(cursor.getLong(cursor.getColumnIndex("ext1"))));
                    }
                    list.add(log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return list;
    }

    /**
     * Called by insertLog before every insert to keep the table within its limit.
     */
    protected abstract void trimIfFull();

    protected abstract String getTableName();
}
