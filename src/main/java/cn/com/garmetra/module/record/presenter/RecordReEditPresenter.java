/*
 * Restores a saved recording draft into the recording screen. init reads a VideoDraftBean from the
 * intent, and a restore starts only when both the bean and its recordSourceBean are present. The
 * io thread copies each draft clip into a new temp file, appends it to speedBeans and copies the
 * music fields. The main thread then gives the view the draft's progress points, shows the record
 * controls and sets the music title. navigate passes the same draft on to the next screen.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.bean.record.draft.RecordDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.bean.RecordSpeedBean;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * 重新编辑
 */

public class RecordReEditPresenter extends RecordPresenter{
    private VideoDraftBean videoDraft;

    private RecordDraftBean draft;

    @Override
    public void init() {
        super.init();
        videoDraft = (VideoDraftBean) view.getIntent().getSerializableExtra("KEY_VIDEO_DRAFT");
        // draft is assigned inside the check, so it stays null and no restore runs when either the
        // bean or its source is missing.
        if (null != videoDraft && null != (draft = videoDraft.recordSourceBean)) {
            restoreDraftAsync();
        }
    }

    private void restoreDraftAsync() {
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                copyDraftClips();
                restoreMusicInfo();
                // The empty string only signals completion, so showRestoredDraft runs on the main
                // thread after the clips and music fields are in place.
                emitter.onNext("");
            }
        }, new SimpleObserver<String>() {
            @Override
            public void onNext(String s) {
                onDataReady(s);
            }

            private void onDataReady(String data) {
                showRestoredDraft();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error(e);
            }
        });
    }

    private void copyDraftClips() {
        for (String tempPath : draft.mTempVideoList) {
            // The temp index is the current speedBeans size, so restored clips continue the
            // existing numbering; a failed copy adds nothing, so the next clip reuses that index
            // (if clip 0 fails, clip 1 is written to index 0).
            File tempFile = RecordFiles.getTempFile(speedBeans.size());
            try {
                FileUtils.copyFile(new File(tempPath), tempFile);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            speedBeans.add(new RecordSpeedBean(tempFile, 1f));
        }
    }

    private void showRestoredDraft() {
        if (isViewAttached()) {
            view.setRecordPoints(draft.mProgressPointList);
            view.setRecordControlsVisible(true);
            // musicName was filled by restoreMusicInfo on the io thread before the emission that
            // leads here.
            view.setBgmTitle(musicName);
        }
    }

    private void restoreMusicInfo() {
        musicPath = draft.musicPath;
        musicId = draft.musicId;
        musicCoverUrl = draft.musicCoverUrl;
        musicName = draft.musicName;
    }

    @Override
    public void navigate(Postcard postcard) {
        if (null != postcard) {
            if (null != videoDraft && null != videoDraft) {
                postcard.withSerializable("KEY_VIDEO_DRAFT", videoDraft);
            }
        }
        super.navigate(postcard);
    }
}
