/*
 * Holds the single DAO of the draft database and registers it with the base session, so
 * entity-class based session calls reach VideoDraftDBModelDao. The config from the helper's map is
 * cloned and given an identity scope of the requested type before the DAO is built on it.
 */
package cn.com.garmetra.service.record.store.db.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the draft database; builds its VideoDraftDBModelDao from a cloned config, so the
 * identity cache belongs to this session alone.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoDraftDBModelDaoConfig;

    private final VideoDraftDBModelDao videoDraftDBModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line out of the caller's map entry.
        // The map must contain VideoDraftDBModelDao.class, or get returns null and this line
        // throws.
        videoDraftDBModelDaoConfig = daoConfigMap.get(VideoDraftDBModelDao.class).clone();
        videoDraftDBModelDaoConfig.initIdentityScope(type);

        videoDraftDBModelDao = new VideoDraftDBModelDao(videoDraftDBModelDaoConfig, this);

        // Registration lets the generic AbstractDaoSession methods find this DAO from a
        // VideoDraftDBModel instance or class.
        registerDao(VideoDraftDBModel.class, videoDraftDBModelDao);
    }

    public VideoDraftDBModelDao getVideoDraftDBModelDao() {
        return videoDraftDBModelDao;
    }
}
