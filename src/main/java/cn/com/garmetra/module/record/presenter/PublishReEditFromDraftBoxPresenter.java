/*
 * Publish presenter for a draft reopened from the draft box. readIntentExtras takes the
 * VideoDraftBean from the intent and copies its video path, cover path and publish fields into the
 * base presenter. onReady then sends that same draft straight on to the content-edit route.
 * checkDrafts only copies the description and topic from the view, and buildDraft saves the
 * publish info into the draft, either on the caller's thread or on a one-off background thread.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.service.record.store.draft.DraftHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.ToastUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PublishReEditFromDraftBoxPresenter extends PublishPresenter {
    public static ChangeQuickRedirect changeQuickRedirect;

    private VideoDraftBean videoDraft;

    @Override
    public void readIntentExtras() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2337, new Class[0], void.class).isSupported) {
            return;
        }
        videoDraft = (VideoDraftBean) view.getIntent().getSerializableExtra("KEY_VIDEO_DRAFT");
        // Paths and publish fields are copied only when both the draft and its publish part exist;
        // a draft without a publish part is still kept for onReady.
        if (null != videoDraft && null != videoDraft.publishDraftBean) {
            videoDraftPath = videoDraft.publishDraftBean.videoPath;
            coverPath = videoDraft.publishDraftBean.videoCoverPath;

            restoreDraft(videoDraft.publishDraftBean);
        }
    }

    @Override
    public void onReady() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2338, new Class[0], void.class).isSupported) {
            return;
        }

        // Without a draft there is nothing to forward, so the page stays as it is.
        if (null == videoDraft) {
            return;
        }

        //go contentEdit
        Navigator.getInstance().build("/record/contentEdit")
                .withSerializable("KEY_VIDEO_DRAFT", videoDraft)
                .withInt("KEY_TYPE_GO_CONTENT_EDIT", 105)
                .navigation();
    }

    @Override
    public boolean checkDrafts() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2339, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        // Performs no validation and always passes; it only captures the description and topic
        // that buildPublishDraft will use.
        title = view.getDescription();
        cosName = view.getTopic();

        return true;
    }

    @Override
    public VideoDraftBean buildDraft(boolean isSync) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isSync ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                2340, new Class[]{boolean.class}, VideoDraftBean.class);
        if (result.isSupported) {
            return (VideoDraftBean) result.result;
        }

        // Sync mode returns the saved bean. Async mode returns null at once, so callers get no
        // bean and learn of completion only through the toast.
        if (isSync) {
            return saveDraftWithPublishInfo();
        } else {
            // A fresh single-thread executor is created on each call. shutdown below does not
            // cancel the queued save; it lets that task finish and then lets the thread end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2342, new Class[0], void.class).isSupported) {
                        return;
                    }
                    saveDraftWithPublishInfo();
                    ToastUtils.show(R.string.record_record_draft_save_success);
                }
            });
            executor.shutdown();
            return null;
        }
    }

    private VideoDraftBean saveDraftWithPublishInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2341, new Class[0],
                VideoDraftBean.class);
        if (result.isSupported) {
            return (VideoDraftBean) result.result;
        }
        // The publish info must be written into the helper before saveAndNotify persists the draft
        // and returns it.
        DraftHelper draftHelper = new DraftHelper(videoDraft);
        draftHelper.savePublishDraft(false, buildPublishDraft());
        return draftHelper.saveAndNotify();
    }
}
