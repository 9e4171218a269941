/*
 * Gives each session its own UnSendDBModelDao, built from a copy of the master's DaoConfig with
 * its own identity scope. clear empties that cache, so rows loaded afterwards are read again
 * instead of returned as previously cached objects.
 */
package cn.com.garmetra.service.message.store.db.model;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final DaoConfig unSendDBModelDaoConfig;

    private final UnSendDBModelDao unSendDBModelDao;


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that each session's identity cache stays separate, while the master's config
        // map is shared by all sessions.
        unSendDBModelDaoConfig = daoConfigMap.get(UnSendDBModelDao.class).clone();
        unSendDBModelDaoConfig.initIdentityScope(type);

        unSendDBModelDao = new UnSendDBModelDao(unSendDBModelDaoConfig, this);

        // Registering by entity class lets AbstractDaoSession's generic methods find this DAO for
        // UnSendDBModel objects.
        registerDao(UnSendDBModel.class, unSendDBModelDao);
    }

    public void clear() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3531, new Class[0], void.class).isSupported) {
            return;
        }
        unSendDBModelDaoConfig.clearIdentityScope();
    }

    public UnSendDBModelDao getUnSendDBModelDao() {
        return unSendDBModelDao;
    }

}
