/*
 * Stores received push messages and key/value preferences in one SQLite database, reached through
 * a lazily created singleton. DatabaseHelper creates both tables and seeds the preference keys.
 * Every public method gets a database from that helper, prints and swallows exceptions, and
 * returns a fallback value instead of throwing. insertPushMessageLimited builds on savePushMessage
 * and countRows to keep the message table near a fixed size by evicting the oldest entry.
 */
package com.sina.push.spns.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sina.push.spns.response.PushMsgPacket;

public class PushDatabase {

    private static PushDatabase instance;

    private DatabaseHelper dbHelper;

    /**
     * Row ceiling for pushdata; once the count exceeds it, for example at 101 rows,
     * insertPushMessageLimited removes the oldest message.
     */
    private static final int PUSH_DATA_MAX = 100;

    private PushDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized lazy singleton: the context from the first call builds the helper, and contexts
     * passed later are ignored.
     */
    public static synchronized PushDatabase getInstance(Context context) {
        if (null == instance) {
            instance = new PushDatabase(context);
        }
        return instance;
    }

    /**
     * Closes a cursor only if it exists and is still open, so finally blocks can call it even when
     * the query never ran.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数据库保持打开
    private void closeDatabase(SQLiteDatabase database) {
    }

    /**
     * SQLite数据库操作帮助类
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
         * wipes and recreates both tables.
         */
        private static final int VERSION = 3;
        private static final String DATABASE_NAME = "sinapush.db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Seven preference keys are seeded here because updatePreference only changes existing
            // rows and never inserts, so any key not listed stays absent.
            db.execSQL("create table if not exists pushdata (" + "msgid text," + "msgdata text,"
                    + "cachetime text"
                    + ")");
            db.execSQL("create table if not exists sinapush_preference(key text,value text);");
            insertPreference(db, "key.aid", "");
            insertPreference(db, "key.need.report.aid", "1");
            insertPreference(db, "key.connection.type", String.valueOf(1));
            insertPreference(db, "key.is.pushservice.enable", "");

            insertPreference(db, "key.gsid", "");
            insertPreference(db, "key.uid", "");
            insertPreference(db, "key.gdid", "");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Both tables are dropped, so cached messages and stored preferences are lost and the
            // preference keys go back to their seeded defaults.
            if (newVersion > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS pushdata");
                db.execSQL("DROP TABLE IF EXISTS sinapush_preference");
                onCreate(db);
            }
        }
    }

    /**
     * Takes the database handle as a parameter so onCreate can seed rows on the connection it is
     * handed; a failed insert is printed and skipped.
     */
    private void insertPreference(SQLiteDatabase db, String key, String value) {
        try {
            ContentValues contentValuesPreference = new ContentValues();
            contentValuesPreference.put("key", key);
            contentValuesPreference.put("value", value);
            db.insert("sinapush_preference", null, contentValuesPreference);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts without checking for an existing msgid, so repeated calls create duplicate rows.
     * cachetime is the current epoch milliseconds and later decides which row is oldest.
     */
    public void savePushMessage(PushMsgPacket packet) {
        SQLiteDatabase database = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("msgid", packet.getMsgID());
            cv.put("msgdata", packet.getMsgData());
            cv.put("cachetime", System.currentTimeMillis());
            database = dbHelper.getWritableDatabase();
            database.insert("pushdata", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
    }

    /**
     * Rewrites the value of every row whose key matches; when no row matches, nothing changes and
     * no error is reported.
     */
    public void updatePreference(String key, String value) {
        SQLiteDatabase database = null;
        try {

            database = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("value", value);
            // The key is concatenated with an empty string, so a null key matches the literal text
            // "null".
            database.update("sinapush_preference", cv, "key=?", new String[] {
                    "" + key
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
    }

    /**
     * Returns true only when count(*) for the id is above zero. pushDataCount starts at -1, so a
     * missing result row yields false, as does any exception.
     */
    public boolean hasPushMessage(String msgId) {
        String sql;
        SQLiteDatabase database = null;
        Cursor res = null;
        try {
            sql = "select count(*) " + "from pushdata " + " where msgid = ?";
            database = dbHelper.getWritableDatabase();
            res = database.rawQuery(sql, new String[] {
                    msgId
            });
            int pushDataCount = -1;
            if (res.moveToFirst()) {
                pushDataCount = res.getInt(0);
            }
            return pushDataCount > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(res);
            closeDatabase(database);
        }
        return false;
    }

    /**
     * Returns the row count, or 0 if the query produced no row, and -1 only after an SQLException;
     * other exception types are not caught here and reach the caller.
     */
    public int countRows(String tableName) {
        String sql;
        SQLiteDatabase database = null;
        Cursor res = null;
        try {
            sql = "select count(*) " + "from " + tableName;
            database = dbHelper.getWritableDatabase();
            res = database.rawQuery(sql, null);
            int rowCount = 0;
            if (res.moveToFirst()) {
                rowCount = res.getInt(0);
            }
            return rowCount;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCursor(res);
            closeDatabase(database);
        }
        return -1;
    }

    /**
     * The new message is saved before the count is taken, so inserting the 101st row makes the
     * count 101 and triggers removal of one entry.
     */
    public void insertPushMessageLimited(PushMsgPacket packet) {
        Cursor c = null;
        SQLiteDatabase database = null;
        try {
            savePushMessage(packet);
            if (countRows("pushdata") > PUSH_DATA_MAX) {
                database = dbHelper.getReadableDatabase();
                // Reads all columns sorted by cachetime ascending with limit "0,1", meaning offset
                // 0 and one row: the oldest cached message. Column 0 is msgid, following the
                // column order in onCreate.
                c = database.query("pushdata", null, null, null, null, null, "cachetime asc", "0,1");
                String msgId = "";
                while (c.moveToFirst()) {
                    msgId = c.getString(0);
                    break;
                }
                Logger.debug("insertPushDataWithLimit");
                // An empty id means the query returned no row. Otherwise every row with that msgid
                // is deleted, which removes more than one row if duplicates were saved.
                if (!TextUtils.isEmpty(msgId)) {
                    database = dbHelper.getWritableDatabase();
                    database.delete("pushdata", "msgid=?", new String[] {
                            msgId
                    });
                    database = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
            closeDatabase(database);
        }

    }

    /**
     * Returns the value from the first row for the key. It returns "" when no row matches or an
     * exception is raised, because value starts empty.
     */
    public String getPreference(String key) {
        Logger.debug("SinaPushDB -> getValueByKey" + key);
        String value = "";
        Cursor c = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            c = database.query("sinapush_preference", null, "key=?", new String[] {
                    "" + key
            }, null, null, null);
            if (c.getCount() == 0) {
                return "";
            }
            while (c.moveToFirst()) {
                value = c.getString(c.getColumnIndex("value"));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
            closeDatabase(database);
        }
        return value;
    }

}
