/*
 * Opens a per-user greenDAO draft database and hands out one DaoSession over it. The file name
 * joins "draft", the signed-in uid from the user service and ".db". With no service or no uid it
 * is "draft.db". getInstance builds the helper lazily under double-checked locking. reset builds a
 * helper for the current user, publishes it, then closes the old one, so anything still holding
 * the old helper or its DAOs is left with a closed database. The constructor opens the writable
 * database at once, which runs onCreate on first open and creates the draft table before the
 * session is built.
 */
package cn.com.garmetra.service.record.store.db;

import android.content.Context;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.service.record.store.db.model.DaoSession;
import cn.com.garmetra.service.record.store.db.model.VideoDraftDBModelDao;

import com.sina.sngrape.router.Navigator;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 草稿数据库，按登录用户区分数据库文件。用户变更后调用 reset 重新打开，
 * 上层不应长期持有 getInstance 的结果。
 */
public class DraftDbHelper extends DatabaseOpenHelper {

    /**
     * Passed to the open helper; a file opened with a lower stored version goes through onUpgrade,
     * which leaves existing tables as they are.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null value also sees the fully built helper and session.
     */
    private static volatile DraftDbHelper instance;

    private static final String DB_NAME = "draft";
    private static final String DB_SUFFIX = ".db";

    private final DaoSession daoSession;

    public DraftDbHelper(Context context, String name) {
        super(context, name, SCHEMA_VERSION);
        // Opening here creates the file on first use and calls onCreate, so the table exists
        // before any DAO runs a query.
        Database db = getWritableDb();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();
        daoConfigMap.put(VideoDraftDBModelDao.class, new DaoConfig(db, VideoDraftDBModelDao.class));
        // With the Session identity scope, entities loaded through this session are cached by key
        // for the life of this helper.
        daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public static DraftDbHelper getInstance() {
        if (instance == null) {
            synchronized (DraftDbHelper.class) {
                if (instance == null) {
                    instance = new DraftDbHelper(AppContext.getInstance(), buildDbName());
                }
            }
        }
        return instance;
    }

    /**
     * 登录用户变化后重新打开对应用户的数据库
     */
    public static void reset() {
        synchronized (DraftDbHelper.class) {
            DraftDbHelper old = instance;
            // The new helper is published before the old one is closed, so getInstance does not
            // return the closed helper after this point.
            instance = new DraftDbHelper(AppContext.getInstance(), buildDbName());
            if (old != null) {
                old.close();
            }
        }
    }

    private static String buildDbName() {
        String uid = null;
        IUserService userService = Navigator.getInstance().getService(IUserService.class);
        if (userService != null) {
            uid = userService.getAuthUid();
        }
        // Example: uid "42" gives "draft42.db"; a null uid gives "draft.db", which is shared by
        // every state without a uid.
        return DB_NAME + (uid == null ? "" : uid) + DB_SUFFIX;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate(Database db) {
        VideoDraftDBModelDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 升级时保留现有表
    }
}
