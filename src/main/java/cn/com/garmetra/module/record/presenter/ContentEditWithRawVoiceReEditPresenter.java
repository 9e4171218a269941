/*
 * Reopens a saved raw-voice edit by reading the VideoDraftBean under KEY_VIDEO_DRAFT. When its
 * videoEditRawInfo is present, it restores rawVoicePath, the mixed video, the cover file, the
 * music file and the music cover. Encoding, playback callbacks and saving are left to the parent.
 * With no draft or no raw info, nothing is restored and rawVoicePath stays null.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.bean.record.draft.EditRawDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.service.record.util.RecordFiles;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.StringUtils;

import java.io.File;

public class ContentEditWithRawVoiceReEditPresenter extends ContentEditWithRawVoicePresenter {
    public static ChangeQuickRedirect patchRedirect;
    private VideoDraftBean reEditDraft;
    private EditRawDraftBean rawDraft;

    @Override
    public void loadEditSources() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2225, new Class[0], void.class).isSupported) {
            return;
        }
        reEditDraft = (VideoDraftBean)this.activity.getIntent()
                .getSerializableExtra("KEY_VIDEO_DRAFT");
        // rawDraft is assigned inside the test; restoreDraftPaths runs first so checkDuration, at
        // the end of restoreMusicFiles, sees the restored mixed video and music file.
        if(reEditDraft != null && (rawDraft = reEditDraft.videoEditRawInfo) != null) {
            restoreDraftPaths();
            restoreMusicFiles();
            restoreMusicCover();
        }
    }


    /**
     * 从草稿恢复原声路径、mixVideoFile和videoCoverFile
     */
    private void restoreDraftPaths() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2226, new Class[0], void.class).isSupported) {
            return;
        }
        // Copied as is even when empty, while the mixed path creates a file only when present.
        rawVoicePath = rawDraft.mVideoRawVoicePath;
        if(!StringUtils.isEmpty(rawDraft.mixVideoPath)) {
            this.mixVideoFile = new File(rawDraft.mixVideoPath);
        }
        if(reEditDraft != null&&reEditDraft.publishDraftBean != null&&!StringUtils.isEmpty(reEditDraft.publishDraftBean.videoCoverPath)) {
            this.videoCoverFile = new File(reEditDraft.publishDraftBean.videoCoverPath);
        }
    }

    /**
     * 设置背景音乐cover
     */
    private void restoreMusicCover() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2227, new Class[0], void.class).isSupported) {
            return;
        }
        this.setMusicCover(rawDraft.musicCoverUrl);
    }

    /**
     * 将草稿中的bgm赋到bgmFile
     */
    private void restoreMusicFiles() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2228, new Class[0], void.class).isSupported) {
            return;
        }
        if(!StringUtils.isEmpty(rawDraft.bgmPath)) {
            this.bgmFile = new File(rawDraft.bgmPath);
        }

        // Runs even if the draft holds no music path.
        this.checkDuration();
    }

    /**
     * 预览页加载视频，可能是mixVideoFile也可能是rawVoicePath
     */
    @Override
    public void loadViews() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2229, new Class[0], void.class).isSupported) {
            return;
        }
        // Same choice as the parent: a mixed video not reported empty by RecordFiles.isEmptyFile
        // wins over the raw path.
        if(!RecordFiles.isEmptyFile(this.mixVideoFile)) {
            playVideo(this.mixVideoFile.getAbsolutePath());
        } else if(!StringUtils.isEmpty(this.rawVoicePath)) {
            playVideo(this.rawVoicePath);
        }

    }

    @Override
    public boolean needsDefaultCover() {
        // Reports false; restoreDraftPaths may already have set videoCoverFile from the draft's
        // publish data.
        return false;
    }
}
