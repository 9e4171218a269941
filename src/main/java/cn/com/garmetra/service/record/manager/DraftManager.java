/*
 * Exposes the draft database as a routed draft service: saved VideoDraftBean records are read,
 * written and removed through one DraftDao, which initDraftDao creates lazily and which both the
 * constructor and setupService call. getDraftMsgChangeBean reduces the latest draft to a cover
 * image path plus a has-draft flag. deleteDraft removes a draft's folder from disk before its
 * database row. Each public method first calls PatchProxy.proxy and returns early, with that
 * call's result where one is expected, when it reports isSupported; otherwise the body below runs.
 */
package cn.com.garmetra.service.record.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.on.OnDraftMsgChangeBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.service.record.store.db.dao.DraftDao;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.FileUtils;

import java.util.List;

@Route(path = "/record_service/draftService")
public class DraftManager extends BaseService implements IDraftService {

    /**
     * Passed to every PatchProxy.proxy guard in this class.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Set once by initDraftDao and never replaced; all reads and writes of this service go through
     * it, and the constructor makes sure it exists before any other method runs.
     */
    private DraftDao draftDao;

    public DraftManager() {
        initDraftDao();
    }

    @Override
    public void setupService(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 3675, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        initDraftDao();
    }

    @Override
    public OnDraftMsgChangeBean getDraftMsgChangeBean() {
        PatchProxyResult patch = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3676, new Class[0], OnDraftMsgChangeBean.class);
        if (patch.isSupported) {
            return (OnDraftMsgChangeBean) patch.result;
        }
        OnDraftMsgChangeBean onDraftMsgChangeBean = new OnDraftMsgChangeBean();
        VideoDraftBean videoDraftBean = draftDao.getLatestDraft();
        // A draft counts only when it has a publish part, since that part holds the cover path; a
        // latest draft whose publishDraftBean is null gives the same empty result as no draft at
        // all.
        if (videoDraftBean != null && videoDraftBean.publishDraftBean != null) {
            onDraftMsgChangeBean.setImg(videoDraftBean.publishDraftBean.videoCoverPath);
            onDraftMsgChangeBean.setHaveDraftData(true);
            return onDraftMsgChangeBean;
        }
        // No draft is reported as an empty image string with the flag false.
        onDraftMsgChangeBean.setImg("");
        onDraftMsgChangeBean.setHaveDraftData(false);
        return onDraftMsgChangeBean;
    }

    /**
     * 删除草稿视频
     */
    @Override
    public void deleteDraft(String id) {
        if (PatchProxy.proxy(new Object[]{id}, this, patchRedirect, false, 3677, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // An unknown id gives null here, and then nothing is deleted. The folder on disk goes
        // before the database row.
        VideoDraftBean videoDraftBean = draftDao.getDraftById(id);
        if (videoDraftBean != null) {
            FileUtils.deleteDir(videoDraftBean.draftDir);
            draftDao.deleteByKey(videoDraftBean.getKey());
        }
    }

    @Override
    public List<VideoDraftBean> getDrafts() {
        PatchProxyResult patch = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3678, new Class[0], List.class);
        if (patch.isSupported) {
            return (List) patch.result;
        }
        return draftDao.getAllDrafts();
    }


    @Override
    public void saveDraft(VideoDraftBean draftBean) {
        if (PatchProxy.proxy(new Object[]{draftBean}, this, patchRedirect, false, 3679, new Class[]{VideoDraftBean.class}, Void.TYPE).isSupported) {
            return;
        }
        draftDao.insertOrUpdate(draftBean);
    }

    @Override
    public void deleteDrafts(List<Long> keyList) {
        if (PatchProxy.proxy(new Object[]{keyList}, this, patchRedirect, false, 3680, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // These are the numeric row keys returned by getKey(), not the string ids that deleteDraft
        // takes.
        draftDao.deleteByKeys(keyList);
    }

    @Override
    public void releaseResources() {
    }

    public void initDraftDao(){
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3681, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (draftDao != null) {
            return;
        }
        // The unlocked null check above skips locking once the DAO exists. The second check inside
        // the class-wide lock stops two threads that both saw null from each building a DAO. The
        // DAO always uses the application context, not the context given to setupService.
        synchronized (DraftManager.class) {
            if (draftDao == null) {
                draftDao = new DraftDao(AppContext.getInstance());
            }
        }
    }
}
