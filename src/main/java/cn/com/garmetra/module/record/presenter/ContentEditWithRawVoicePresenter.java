/*
 * Drives the edit screen for a recorded video that keeps its own sound, optionally with a music
 * track. The intent supplies the raw video path, an optional mixed video and an optional music
 * file. Behaviour branches on getEditType(): type 101 mixes the raw video with the music at
 * separate volumes, and type 100 only rescales the raw video's volume. The playback callbacks
 * switch between the raw and mixed videos by type. getFinalPath prefers the mixed file, and apply
 * saves rawVoicePath into an EditRawDraftBean.
 */
package cn.com.garmetra.module.record.presenter;

import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.EditRawDraftBean;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.service.record.util.RecordFiles;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;

import java.io.File;

/**
 * 编辑工作流：视频音量调节
 */
public class ContentEditWithRawVoicePresenter extends ContentEditPresenter {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Recorded video with its own sound, read from the KEY_VIDEO_Draft extra or a saved draft; it
     * is the input of every SDK call in this class and getFinalPath's fallback.
     */
    public String rawVoicePath;

    @Override
    public void loadIntentExtras() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2213, new Class[0], void.class).isSupported) {
            return;
        }
        super.loadIntentExtras();
        loadEditSources();
    }

    /**
     * 根据intent获取文件路径
     */
    public void loadEditSources() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2214, new Class[0], void.class).isSupported) {
            return;
        }
        // Each extra is optional: an empty music or mixed path leaves bgmFile or mixVideoFile
        // unassigned, and checkDuration runs regardless.
        rawVoicePath = this.activity.getIntent().getStringExtra("KEY_VIDEO_Draft");
        String bgPath = this.activity.getIntent().getStringExtra("KEY_VIDEO_MIX_MUSIC_BG_PATH");
        String musicPath = this.activity.getIntent().getStringExtra("KEY_MUSIC_PATH");
        if(!StringUtils.isEmpty(musicPath)) {
            this.bgmFile = new File(musicPath);
        }

        if(!StringUtils.isEmpty(bgPath)) {
            this.mixVideoFile = new File(bgPath);
        }

        this.checkDuration();
    }

    /**
     * 将mixVideoFile或rawVoicePath的path交给VideoPlayService
     */
    @Override
    public void loadViews() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2215, new Class[0], void.class).isSupported) {
            return;
        }
        // A mixed video wins; the raw video plays only when RecordFiles.isEmptyFile reports
        // mixVideoFile empty.
        if(!RecordFiles.isEmptyFile(this.mixVideoFile)) {
            playVideo(this.mixVideoFile.getAbsolutePath());
        } else if(!StringUtils.isEmpty(this.rawVoicePath)) {
            playVideo(this.rawVoicePath);
        }

    }

    @Override
    public void onPlayerReady() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2216, new Class[0], void.class).isSupported) {
            return;
        }
        int videoVolume = (int)(ContentEditWithRawVoicePresenter.this.videoVolume * 8.0F);
        // Only edit type 101 sets the initial volume, e.g. 0.5 becomes 4 on the player; other
        // types leave the player volume untouched here.
        if(this.getEditType() == 101) {
            Log.i("ContentEditPresenter","onInitVideoVolume videoVolume:"+videoVolume);
            this.videoPlayService.setVolume(videoVolume);
        }
    }

    /**
     * 返回背景音乐文件路径
     */
    @Override
    public String getBgmPath() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2217, new Class[0], String.class);
        if(proxyResult.isSupported) {
            return (String)proxyResult.result;
        } else {
            return this.bgmFile != null?this.bgmFile.getAbsolutePath():null;
        }
    }

    @Override
    public File encodeVideo(File audioFile) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{audioFile}, this, patchRedirect, false, 2218, new Class[]{File.class}, File.class);
        if(proxyResult.isSupported) {
            return (File)proxyResult.result;
        } else {
            File videoFile = RecordFiles.getMixBgmFile();
            int videoVolume = (int)(ContentEditWithRawVoicePresenter.this.videoVolume * 100.0F);

            // Both branches write to videoFile; for an edit type other than 100 or 101, no SDK
            // call runs and the path is returned anyway.
            boolean result;
            if(101 == getEditType()) {
                // Video and music volumes are scaled separately, e.g. 0.5 and 0.8 become 50 and
                // 80, and audioFile is mixed with rawVoicePath at those levels.
                int bgmVolume = (int)(ContentEditWithRawVoicePresenter.this.bgmVolume * 100.0F);
                Log.i("ContentEditPresenter","TYPE_RAWVIDEO_BGMUSIC videoVolume:"+videoVolume+"  bgMusicVolume:"+bgmVolume);
                result = VideoSdkShortVideo.mixBackgroundMusicWithVolume(this.rawVoicePath, videoVolume,
                        audioFile.getAbsolutePath(), bgmVolume, videoFile.getAbsolutePath());
                // Failure is only logged; videoFile is still returned.
                if(!result) {
                    LogUtils.error(AppContext.getInstance().getString(R.string.record_raw_edit_changeVolume_bgm_fail));
                }
            } else if(100 == this.getEditType()) {
                Log.i("ContentEditPresenter","TYPE_ONLY_RAWVIDEO videoVolume:"+videoVolume);
                int result1 = VideoSdkShortVideo.adjustVolume(this.rawVoicePath, videoVolume, videoFile.getAbsolutePath());
                // A nonzero result is the failure code, and it is put into the logged message.
                if(result1 != 0) {
                    LogUtils.error(AppContext.getInstance().getString(R.string.record_raw_edit_changeVolume_fail, new Object[]{String.valueOf(result1)}));
                }
            }

            return videoFile;
        }
    }

    /**
     * 混音（背景音+原声视频）
     */
    @Override
    public File buildAudio(File audioFile) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{audioFile}, this, patchRedirect, false, 2219, new Class[]{File.class}, File.class);
        if(proxyResult.isSupported) {
            return (File)proxyResult.result;
        } else if(101 != this.getEditType()) {
            return null;
        } else {
            File videoFile = RecordFiles.getMixBgmFile();
            // Passes true as the third flag, where the background-music presenter passes false for
            // the same call.
            boolean result = VideoSdkShortVideo.mixBackgroundMusic(this.rawVoicePath, audioFile.getAbsolutePath(), true, videoFile.getAbsolutePath());
            if(!result) {
                LogUtils.error(AppContext.getInstance().getString(R.string.record_raw_edit_afterBgmChangeMix_fail));
            }

            return videoFile;
        }
    }

    /**
     * 返回原声视频路径
     */
    @Override
    public String getVideoPath() {
        return this.rawVoicePath;
    }

    @Override
    public String getFinalPath() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2220, new Class[0], String.class);
        if(proxyResult.isSupported) {
            return (String)proxyResult.result;
        } else {
            // Falls back to rawVoicePath, so this is null only when the mixed file is reported
            // empty and no raw path was given.
            return !RecordFiles.isEmptyFile(this.mixVideoFile)?this.mixVideoFile.getAbsolutePath():this.rawVoicePath;
        }
    }

    /**
     * 按编辑类型选择开始时播放的视频
     */
    @Override
    public void onLoadStart() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2221, new Class[0], void.class).isSupported) {
            return;
        }
        // Type 100 previews the raw video and type 101 the mixed video; any other type starts
        // nothing.
        if(this.getEditType() == 100) {
            if(!StringUtils.isEmpty(this.rawVoicePath)) {
                this.playVideo(this.rawVoicePath);
            }
        } else if(this.getEditType() == 101 && this.mixVideoFile != null) {
            this.playVideo(this.mixVideoFile.getAbsolutePath());
        }

    }

    /**
     * 按编辑类型控制结束时的播放方式
     */
    @Override
    public void onLoadFinish() {
        if(PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2222, new Class[0], void.class).isSupported) {
            return;
        }
        // Type 101 switches back to the raw video once loading ends, type 102 only reapplies the
        // player volume on the same scale of 8, and other types do nothing.
        if(this.getEditType() == 101) {
            if(!StringUtils.isEmpty(this.rawVoicePath)) {
                this.playVideo(this.rawVoicePath);
            }
        } else if(this.getEditType() == 102) {
            int videoVolume = (int)(ContentEditWithRawVoicePresenter.this.videoVolume * 8.0F);
            this.videoPlayService.setVolume(videoVolume);
        }

    }

    @Override
    public void onLoadFailed() {
    }

    /**
     * 创建原声编辑草稿
     */
    @Override
    public EditDraftBean apply(Integer videoCoverOffset) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{videoCoverOffset}, this, patchRedirect, false, 2223, new Class[]{Integer.class}, EditDraftBean.class);
        if(proxyResult.isSupported) {
            return (EditDraftBean)proxyResult.result;
        }
        return this.buildRawDraft();
    }

    @Override
    public boolean hasVideoSource() {
        // Reports true here, while the background-music presenter reports false.
        return true;
    }

    /**
     * 设置视频草稿属性
     */
    private EditRawDraftBean buildRawDraft() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2224, new Class[0], EditRawDraftBean.class);
        if(proxyResult.isSupported) {
            return (EditRawDraftBean)proxyResult.result;
        } else {
            EditRawDraftBean editDraftBean = new EditRawDraftBean();
            // The raw path is the only value set here; fillEditDraft from the base presenter adds
            // the rest.
            editDraftBean.mVideoRawVoicePath = rawVoicePath;
            this.fillEditDraft(editDraftBean);
            return editDraftBean;
        }
    }
}
