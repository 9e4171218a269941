/*
 * Opens the per-user message SQLite database through greenDAO and keeps one DaoMaster and one
 * DaoSession bound to it for the helper's lifetime. The constructor opens the writable database at
 * once. On a new file this runs onCreate, so the table exists before the session is built. Schema
 * upgrades leave existing tables alone.
 */
package cn.com.garmetra.service.message.store.db;

import android.content.Context;

import cn.com.garmetra.service.message.store.db.model.DaoMaster;
import cn.com.garmetra.service.message.store.db.model.DaoSession;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.greendao.database.Database;

/**
 * @ClassName: MessageDbHelper
 * @Description: 该DbHelper用于提供操作数据库的工具类,该库存储于手机内存,应该在IUserService的基础上
 *               构建数据库文件名称
 */
public class MessageDbHelper extends DaoMaster.OpenHelper {
    public static ChangeQuickRedirect changeQuickRedirect;

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public MessageDbHelper(Context context, String name) {
        super(context, name);
        // Opening here does the disk work on the constructing thread. A fresh file triggers
        // onCreate before the master wraps the database.
        daoMaster = new DaoMaster(getWritableDb());
        daoSession = daoMaster.newSession();
    }

    @Override
    public void onCreate(Database db) {
        // When a patch registered through changeQuickRedirect handles this call, its result
        // replaces the body below.
        if (PatchProxy.proxy(new Object[]{db}, this, changeQuickRedirect, false, 3512, new Class[]{Database.class},
                void.class).isSupported) {
            return;
        }
        // The parent creates every schema table through DaoMaster.createAllTables.
        super.onCreate(db);
    }

    public DaoSession getDaoSession(){
        return daoSession;
    }


    /**
     * Empty, so a change of SCHEMA_VERSION keeps existing tables and rows exactly as they are.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 升级时保留现有表,不做任何处理
    }
}
