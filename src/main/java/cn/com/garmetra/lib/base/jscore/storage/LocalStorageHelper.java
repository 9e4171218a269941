package cn.com.garmetra.lib.base.jscore.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.Locale;

/**
 * LocalStorage DB Helper
 */
public class LocalStorageHelper extends SQLiteOpenHelper {

    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context = null;

    public LocalStorageHelper(Context context) {
        super(context, "js_core_storage", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (PatchProxy.proxy(new Object[]{sqLiteDatabase}, this, changeQuickRedirect, false, 387, new Class[]{SQLiteDatabase.class}, void.class).isSupported) {
            return;
        }
        StorageTable.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (PatchProxy.proxy(new Object[]{sqLiteDatabase, new Integer(oldVersion), new Integer(newVersion)}, this, changeQuickRedirect, false, 388,
                new Class[]{SQLiteDatabase.class, int.class, int.class}, void.class).isSupported) {
            return;
        }
        StorageTable.upgradeTable(sqLiteDatabase, oldVersion, newVersion);
    }

    private static boolean cacheDirPrepared = false;

    @Override
    public SQLiteDatabase getWritableDatabase() {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 386, new Class[0],
                SQLiteDatabase.class);
        if (patchResult.isSupported) {
            return (SQLiteDatabase) patchResult.result;
        }
        if (!cacheDirPrepared) {
            String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator + "databases" + File.separator
                + "HybridLocalStorage";
            File cacheDir_file = new File(cacheDir);
            // mkdirs returns false when the folder already exists, so isDirectory covers that
            // case.
            if (cacheDir_file.mkdirs() || cacheDir_file.isDirectory()) {
                String sql = String.format(Locale.US, "PRAGMA temp_store_directory = '%s'", cacheDir);
                super.getWritableDatabase().execSQL(sql);
                cacheDirPrepared = true;
            }
        }
        return super.getWritableDatabase();
    }

}
