/*
 * Reopens a saved background-music edit. Instead of reading paths from the intent, it takes the
 * VideoDraftBean under KEY_VIDEO_DRAFT and restores the mixed-video path, music id, cover file,
 * music file and music cover from its videoEditBgmInfo. Playback, encoding and saving are left to
 * the parent.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.bean.record.draft.EditBgmDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.StringUtils;

import java.io.File;

/**
 * 编辑工作流： 视频turn混音（背景音+视频）turn视频音量调整
 */
public class ContentEditWithBgmReEditPresenter extends ContentEditWithBgmPresenter {
    /**
     * Separate from the parent's field, so patches for the methods below are registered on this
     * class.
     */
    public static ChangeQuickRedirect patchRedirect;
    private EditBgmDraftBean bgmDraft;
    private VideoDraftBean reEditDraft;

    /**
     * 从intent中的草稿恢复编辑状态
     */
    @Override
    public void loadEditSources() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2209, new Class[0], void.class).isSupported) {
            return;
        }
        reEditDraft = (VideoDraftBean)this.activity.getIntent()
                .getSerializableExtra("KEY_VIDEO_DRAFT");
        // bgmDraft is assigned inside the test; with no draft or no videoEditBgmInfo nothing is
        // restored. restoreDraftPaths runs first so checkDuration, at the end of
        // restoreMusicFiles, sees the restored files.
        if(reEditDraft != null && (bgmDraft = reEditDraft.videoEditBgmInfo) != null) {
            restoreDraftPaths();
            restoreMusicFiles();
            restoreMusicCover();
        }
    }

    /**
     * 根据草稿箱bgmDraft、videoDraft2设置 mixBgmPath、sourcePath、musicId、mixVideoFile、videoCoverFile
     */
    private void restoreDraftPaths() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2210, new Class[0], void.class).isSupported) {
            return;
        }
        mixBgmPath = bgmDraft.mixVideoPath;
        sourcePath = mixBgmPath;
        // Unlike the intent path, the draft also brings back musicId.
        musicId = bgmDraft.musicId;
        if (!StringUtils.isEmpty(mixBgmPath)) {
            mixVideoFile = new File(mixBgmPath);
        }
        if (reEditDraft != null&&reEditDraft.publishDraftBean != null&&!StringUtils.isEmpty(reEditDraft.publishDraftBean.videoCoverPath)) {
            videoCoverFile = new File(reEditDraft.publishDraftBean.videoCoverPath);
        }
    }

    /**
     * 设置背景音乐cover
     */
    private void restoreMusicCover() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2211, new Class[0], void.class).isSupported) {
            return;
        }
        this.setMusicCover(bgmDraft.musicCoverUrl);
    }

    /**
     * 解析赋值bgmFile 信息
     */
    private void restoreMusicFiles() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2212, new Class[0], void.class).isSupported) {
            return;
        }
        if (!StringUtils.isEmpty(bgmDraft.bgmPath)) {
            bgmFile = new File(bgmDraft.bgmPath);
        }
        // Runs even when the draft has no mixed-video or music path, whereas the intent path skips
        // it without a mixed video.
        checkDuration();
    }

    @Override
    public boolean needsDefaultCover() {
        // Reports false; restoreDraftPaths may already have set videoCoverFile from the draft's
        // publish data.
        return false;
    }
}
