/*
 * Keeps one SQLite helper for the "db_sima" database, which holds the two log queue tables built
 * together in onCreate. getInstance must run, then initDatabases, before any table code calls
 * getCachedInstance, because the open handles stay null until then. The first write open points
 * SQLite's temporary files at a folder under the app cache directory.
 */
package com.sina.simasdk.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.simasdk.cache.queue.InstantLog;
import com.sina.simasdk.cache.queue.WifiBestLog;
import com.sina.simasdk.utils.AppContext;

import java.io.File;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built helper.
     */
    private static volatile DatabaseHelper instance;
    private static boolean directoryReady = false;
    private SQLiteDatabase writableDb, readableDb;

    private DatabaseHelper(Context context) {
        super(context, "db_sima", null, 1);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }

    public void initDatabases() {
        openDatabases();
    }

    public static DatabaseHelper getCachedInstance() {
        return instance;
    }

    public SQLiteDatabase getWritableDb() {
        return writableDb;
    }

    public SQLiteDatabase getReadableDb() {
        return readableDb;
    }

    private void openDatabases() {
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!directoryReady) {
            // 将 SQLite 临时文件目录指向缓存目录
            String path = AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator + "databases" + File.separator + "sima";
            File folder = new File(path);
            if (folder.exists() || folder.mkdirs()) {
                String sql = String.format(Locale.US, "PRAGMA temp_store_directory = '%s'", path);
                super.getWritableDatabase().execSQL(sql);
                directoryReady = true;
            }
        }
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void createTables(SQLiteDatabase db) {
        InstantLog.getInstance().createTable(db);
        WifiBestLog.getInstance().createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base class throws on downgrade, so opening with a lower version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
