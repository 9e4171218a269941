/*
 * Publish presenter for re-editing a draft that came back from content editing. It reads the
 * VideoDraftBean from the intent after the base extras and restores that draft's publish fields.
 * When a draft is built, it updates this same draft through DraftHelper rather than creating a new
 * one.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.RecordDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.service.record.store.draft.DraftHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class PublishReEditFromContentEditPresenter extends PublishPresenter {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null when the intent has no draft extra; buildVideoDraft dereferences it, so the extra
     * is required there.
     */
    public VideoDraftBean videoDraft;

    @Override
    public void readIntentExtras() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2335, new Class[0], void.class).isSupported) {
            return;
        }
        // The base extras are read first, so values restored from the draft are applied after
        // them.
        super.readIntentExtras();
        videoDraft = (VideoDraftBean) view.getIntent().getSerializableExtra("KEY_VIDEO_DRAFT");
        if (videoDraft != null) {
            restoreDraft(videoDraft.publishDraftBean);
        }
    }

    @Override
    public VideoDraftBean buildVideoDraft(EditDraftBean editDraftBean, RecordDraftBean recordDraftBean) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{editDraftBean, recordDraftBean}, this, changeQuickRedirect, false, 2336,
                new Class[]{EditDraftBean.class, RecordDraftBean.class}, VideoDraftBean.class);
        if (result.isSupported) {
            return (VideoDraftBean) result.result;
        }
        DraftHelper draftHelper = new DraftHelper(videoDraft);
        // A null recordDraftBean keeps the draft's existing recordSourceBean and passes false, so
        // the record part is not replaced; a non-null one passes true along with the new bean.
        boolean replaceRecordDraft = null != recordDraftBean;
        recordDraftBean = replaceRecordDraft ? recordDraftBean : videoDraft.recordSourceBean;
        return draftHelper.saveDraft(editDraftBean, replaceRecordDraft,
                recordDraftBean, true,
                buildPublishDraft());
    }


}
