package cn.com.garmetra.service.record.store.db.dao;

import android.content.Context;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.db.dao.JsonDaoWrapper;
import cn.com.garmetra.service.record.store.db.DraftDbHelper;
import cn.com.garmetra.service.record.store.db.model.VideoDraftDBModel;
import cn.com.garmetra.service.record.store.db.model.VideoDraftDBModelDao;

import java.util.List;

/**
 * Reads and writes video drafts in the VIDEO_DRAFT_DBMODEL table of the current user's draft
 * database. The draft's string id is kept in the SQL_ID column; the row id is the draft's key.
 */
public class DraftDao extends JsonDaoWrapper<VideoDraftBean, VideoDraftDBModel, VideoDraftDBModelDao, Long> {

    public DraftDao(Context context) {
        super(context);
    }

    @Override
    public VideoDraftDBModelDao createDao(Context context) {
        return DraftDbHelper.getInstance().getDaoSession().getVideoDraftDBModelDao();
    }

    /**
     * The helper is replaced when the user changes, so the DAO is looked up again before each use.
     */
    private VideoDraftDBModelDao currentDao() {
        dao = createDao(null);
        return dao;
    }

    @Override
    public void copyFields(VideoDraftBean model, VideoDraftDBModel entity) {
        entity.setSqlId(model.id);
    }

    /**
     * 最新创建的草稿，没有草稿时返回 null
     */
    public VideoDraftBean getLatestDraft() {
        List<VideoDraftDBModel> models = currentDao().queryBuilder()
                .orderDesc(VideoDraftDBModelDao.Properties.CreateTime).limit(1).list();
        List<VideoDraftBean> drafts = fromEntities(models);
        return drafts == null || drafts.isEmpty() ? null : drafts.get(0);
    }

    public VideoDraftBean getDraftById(String id) {
        if (id == null) {
            return null;
        }
        List<VideoDraftDBModel> models = currentDao().queryBuilder()
                .where(VideoDraftDBModelDao.Properties.SqlId.eq(id)).limit(1).list();
        List<VideoDraftBean> drafts = fromEntities(models);
        return drafts == null || drafts.isEmpty() ? null : drafts.get(0);
    }

    /**
     * 全部草稿，新的在前
     */
    public List<VideoDraftBean> getAllDrafts() {
        return fromEntities(currentDao().queryBuilder()
                .orderDesc(VideoDraftDBModelDao.Properties.CreateTime).list());
    }

    /**
     * A draft without a key is inserted; one with a key replaces its row and keeps the row's create
     * time. The row id is written back as the draft's key.
     */
    public void insertOrUpdate(VideoDraftBean draft) {
        if (draft == null) {
            return;
        }
        VideoDraftDBModelDao draftDao = currentDao();
        VideoDraftDBModel existing = draft.getKey() == null ? null : draftDao.load(draft.getKey());
        VideoDraftDBModel entity = toEntity(draft, existing == null);
        if (entity == null) {
            return;
        }
        if (existing != null) {
            entity.setCreateTime(existing.getCreateTime());
        }
        draftDao.insertOrReplace(entity);
        draft.setKey(entity.getId());
    }

    public void deleteByKey(Long key) {
        if (key != null) {
            currentDao().deleteByKey(key);
        }
    }

    public void deleteByKeys(List<Long> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        currentDao().deleteByKeyInTx(keys);
    }
}
