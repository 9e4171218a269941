/*
 * Opens the hybrid_local_storage database at schema version 1 and creates the table through
 * LocalStorageDao. On the first writable open in a process, it points SQLite's temporary files at
 * a cache subdirectory.
 */
package com.sina.hybridlib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.Locale;

public class LocalStorageOpenHelper extends SQLiteOpenHelper {

    private Context context;

    public LocalStorageOpenHelper(Context context) {
        super(context, "hybrid_local_storage", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LocalStorageDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LocalStorageDao.upgradeTable(db, oldVersion, newVersion);
    }

    private static boolean tempDirCreated = false;

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!tempDirCreated) {
            String dbTempFolder = context.getCacheDir().getAbsolutePath() + File.separator + "databases" + File.separator + "HybridLocalStorage";
            File file = new File(dbTempFolder);
            if (file.isDirectory() || file.mkdirs()) {
                String tempStoreDir = String.format(Locale.US, "PRAGMA temp_store_directory = '%s'", dbTempFolder);
                super.getWritableDatabase().execSQL(tempStoreDir);
                tempDirCreated = true;
            }
        }
        return super.getWritableDatabase();
    }

}
