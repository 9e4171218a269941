/*
 * Lists, filters and deletes saved video drafts for a draft-box screen, running the storage work
 * inside subscribe callbacks and reporting results to the view. loadDrafts fetches drafts from the
 * draft service and, if any exist, removes invalid ones in place through removeInvalidDrafts and
 * isDraftValid. It then tells the view to show the list or an empty state. deleteDrafts removes
 * the records and their folders, then posts a draft-change event.
 */
package cn.com.garmetra.module.record.presenter;

import android.util.Log;

import cn.com.garmetra.lib.base.action.on.OnDraftMsgChangeAction;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.DraftListView;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DraftBoxPresenter extends BaseBiuBiuPresenter<DraftListView> {

    public static String TAG = "DraftBoxPresenter";
    private IDraftService draftService;
    /**
     * Last loaded list; written inside subscribe and read by onLoaded.
     */
    private List<VideoDraftBean> drafts;
    /**
     * Collects a reason for each rejected draft so they can be logged as one message.
     */
    private StringBuilder invalidReasons = new StringBuilder();

    @Override
    public void attachView(DraftListView pView) {
        super.attachView(pView);
        // Requires attachView before loadDrafts or deleteDrafts, since both use the service.
        draftService = getService(IDraftService.class);
    }

    /**
     * 加载草稿
     */
    public void loadDrafts() {
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                drafts = draftService.getDrafts();
                if (RecordUtils.isCollectionNotEmpty(drafts)) {
                    try {
                        // Filtering edits the list in place; if it throws, the list is kept in
                        // whatever state it reached and is still shown.
                        removeInvalidDrafts(drafts);
                    } catch (Exception e) {
                        // 过滤失败时保留原列表
                    }
                }
                // The emitted 0 only signals completion; onLoaded ignores it.
                emitter.onNext(0);
            }
        }, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onLoaded((Integer) o);
            }

            public void onLoaded(Integer keyCount) {
                if (RecordUtils.isCollectionEmpty(drafts)) {
                    mView.showEmpty();
                } else {
                    mView.showDrafts(drafts);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the view gets neither showDrafts nor showEmpty.
                Log.i(TAG, "e:" + e);
            }
        });
    }

    /**
     * 删除草稿
     */
    public void deleteDrafts(Set<VideoDraftBean> selectDrafts) {
        // Keys and folders are copied from the set before the async work starts, so the background
        // step does not read the caller's set.
        final List<Long> ids = new ArrayList<>();
        final List<String> dirs = new ArrayList<>();

        for (VideoDraftBean selectDraft : selectDrafts) {
            ids.add(selectDraft.getKey());
            dirs.add(selectDraft.draftDir);
        }
        mView.showLoading();
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                draftService.deleteDrafts(ids);
                //删除本地草稿目录
                for (String dir : dirs) {
                    // Removes each draft's folder on disk after its records are deleted.
                    FileUtils.delete(dir);
                }
                // Sends a fresh draft summary after deletion so other listeners can update their
                // counts.
                ServiceRegistry.getInstance().post(new OnDraftMsgChangeAction("", draftService.getDraftMsgChangeBean()));
                emitter.onNext(0);
            }
        }, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onDeleted((Integer) o);
            }

            public void onDeleted(Integer keyCount) {
                ToastUtils.show(R.string.record_record_draft_delete_success);
                // Success and failure both end the refresh; only success removes the selected rows
                // from the view.
                mView.onRefreshDone();
                mView.removeSelectedDrafts();
            }

            @Override
            public void onError(Throwable e) {
                mView.onRefreshDone();
                ToastUtils.show(R.string.record_record_draft_delete_fail);
            }
        });
    }

    /**
     * 清除无用草稿
     */
    public void removeInvalidDrafts(List<VideoDraftBean> videoDraftBeen) {
        Iterator<VideoDraftBean> iterator = videoDraftBeen.iterator();
        while (iterator.hasNext()) {
            VideoDraftBean b = iterator.next();
            boolean isValid = isDraftValid(b);
            if (!isValid) {
                // Uses the iterator's remove so the list can change during the loop without a
                // concurrent modification error.
                iterator.remove();
            }
        }
        if (invalidReasons != null && invalidReasons.length() > 0) {
            LogUtils.logMessage(invalidReasons.toString());
        }
    }

    /**
     * 判断草稿是否有效
     */
    private boolean isDraftValid(VideoDraftBean b) {
        // Checks stop at the first failure, and each failure appends one reason. A null draft is
        // rejected without a reason.
        if (b == null) {
            return false;
        }
        if (RecordFiles.isEmptyPath(b.draftDir)) {
            invalidReasons.append("draftDir_not_exist:" + b.draftDir + ",");
            return false;
        }
        if (b.publishDraftBean == null) {
            invalidReasons.append("b.publishDraftBean== null,");
            return false;
        }
        if (RecordFiles.isEmptyPath(b.publishDraftBean.videoPath)) {
            invalidReasons.append("b.publishDraftBean.videoPath_not_exist:" + b.publishDraftBean.videoPath + ",");
            return false;
        }
        return true;
    }
}
