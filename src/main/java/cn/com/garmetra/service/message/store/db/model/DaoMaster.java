/*
 * Defines the greenDAO schema at version 1, registering UnSendDBModelDao as its only DAO and
 * handing out DaoSessions over one Database. The static createAllTables and dropAllTables delegate
 * to UnSendDBModelDao. The nested OpenHelper creates the table when a database file is first
 * opened. DevOpenHelper adds an upgrade that drops and recreates the table, losing its rows.
 * MessageDbHelper extends OpenHelper.
 */
package cn.com.garmetra.service.message.store.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Creates underlying database table using DAO classes.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The patch argument array carries the boolean boxed as a Byte, 1 for true and 0 for
        // false.
        if (PatchProxy.proxy(new Object[]{db, new Byte((byte) (ifNotExists ? 1 : 0))}, null, changeQuickRedirect, true,
                3524, new Class[]{Database.class, Boolean.TYPE}, void.class).isSupported) {
            return;
        }
        // With one registered DAO, creating all tables means creating the UnSendDBModel table
        // only.
        UnSendDBModelDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAO classes.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        if (PatchProxy.proxy(new Object[]{db, new Byte((byte) (ifExists ? 1 : 0))}, null, changeQuickRedirect, true,
                3525, new Class[]{Database.class, Boolean.TYPE}, void.class).isSupported) {
            return;
        }
        UnSendDBModelDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null, changeQuickRedirect, true, 3526,
                new Class[]{Context.class, String.class}, DaoSession.class);
        if (result.isSupported) {
            return (DaoSession) result.result;
        }
        // A DevOpenHelper wipes the table if the stored version differs from SCHEMA_VERSION.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Also passed to OpenHelper. Raising it makes Android call onUpgrade on existing files, which
     * does nothing in MessageDbHelper.
     */
    public static final int SCHEMA_VERSION = 1;//数据库版本号，更新数据库时使用

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the plain Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Adds this DAO's config to daoConfigMap. DaoSession's constructor looks it up there, so
        // this must run before any session is made.
        registerDaoClass(UnSendDBModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3527, new Class[0],
                DaoSession.class);
        if (result.isSupported) {
            return (DaoSession) result.result;
        }
        // A Session identity scope caches loaded entities by key, so loading the same row twice in
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 3528,
                new Class[]{IdentityScopeType.class}, DaoSession.class);
        if (result.isSupported) {
            return (DaoSession) result.result;
        }
        // The caller picks the scope. IdentityScopeType.None turns the entity cache off.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public static ChangeQuickRedirect changeQuickRedirect;

        public OpenHelper(Context context, String name) {
            // Android compares this version with the one stored in the file to decide between
            // onCreate and onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            if (PatchProxy.proxy(new Object[]{db}, this, changeQuickRedirect, false, 3530, new Class[]{Database.class},
                    void.class).isSupported) {
                return;
            }
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false here is fine because onCreate runs only for a newly created file.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public static ChangeQuickRedirect changeQuickRedirect;

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            if (PatchProxy.proxy(new Object[]{db, new Integer(oldVersion), new Integer(newVersion)}, this,
                    changeQuickRedirect, false, 3529, new Class[]{Database.class, Integer.TYPE, Integer.TYPE},
                    void.class).isSupported) {
                return;
            }
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping comes before onCreate, so the recreated table starts empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
