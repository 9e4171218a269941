/*
 * Drives the edit screen for a video that already has background music mixed in. It reads the
 * mixed-video and music paths from the launching intent, previews the mixed video, and re-encodes
 * it at the chosen video volume. It saves its state as an EditBgmDraftBean. loadIntentExtras fills
 * mixBgmPath, sourcePath, mixVideoFile and bgmFile, and the playback callbacks, encodeVideo,
 * buildAudio and getFinalPath read those fields later. Most methods first ask PatchProxy whether a
 * registered patch replaces them.
 */
package cn.com.garmetra.module.record.presenter;

import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.draft.EditBgmDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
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
 * 编辑工作流：视频音turn背景音乐
 */
public class ContentEditWithBgmPresenter extends ContentEditPresenter {
    /**
     * Static hook read by each PatchProxy.proxy call in this class; each shown subclass declares
     * its own field of this name, so a patch set here reaches only methods declared in this class.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Path of the video with music already mixed in, taken from the intent here or from a draft in
     * the re-edit subclass; loadViews plays it and getVideoPath returns it.
     */
    public String mixBgmPath;
    /**
     * Input of encodeVideo's volume adjustment and the video onLoadFinish plays; it starts equal
     * to mixBgmPath, and onBgmReset points it back at mixVideoFile.
     */
    public String sourcePath;

    @Override
    public void loadIntentExtras() {
        // When a registered patch supports this method, its result is used and the body below is
        // skipped; the other patched methods open with the same check.
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2196, new Class[0], void.class).isSupported) {
            return;
        }
        // The base extras are read first. loadEditSources is overridable, so the re-edit subclass
        // restores its state from the draft here instead of from the intent.
        super.loadIntentExtras();
        loadEditSources();
    }

    /**
     * 从intent读取混音视频路径和背景音乐路径
     */
    public void loadEditSources() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2197, new Class[0], void.class).isSupported) {
            return;
        }
        // A missing or empty extra leaves mixVideoFile unassigned here and also skips
        // checkDuration below.
        mixBgmPath = activity.getIntent().getStringExtra("KEY_VIDEO_MIX_MUSIC_BG_PATH");
        sourcePath = mixBgmPath;
        String musicPath = activity.getIntent().getStringExtra("KEY_MUSIC_PATH");
        if (!StringUtils.isEmpty(mixBgmPath)) {
            mixVideoFile = new File(mixBgmPath);
        }
        if (!StringUtils.isEmpty(musicPath)) {
            bgmFile = new File(musicPath);
        }
        // checkDuration runs only when a mixed video was given, and after bgmFile has had its
        // chance to be set.
        if (!StringUtils.isEmpty(mixBgmPath)) {
            checkDuration();
        }
    }

    /**
     * 将mixBgmPath 交给VideoPlayService
     */
    @Override
    public void loadViews() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2198, new Class[0], void.class).isSupported) {
            return;
        }
        if (!StringUtils.isEmpty(mixBgmPath)) {
            playVideo(mixBgmPath);
        }
    }

    /**
     * 按视频音量初始化播放音量
     */
    @Override
    public void onPlayerReady() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2199, new Class[0], void.class).isSupported) {
            return;
        }

        // The volume field is scaled by 8 and truncated for the player, e.g. 0.5 gives 4 and 0.3
        // gives 2; encodeVideo scales the same field by 100 instead.
        int videoVolume = (int)(ContentEditWithBgmPresenter.this.videoVolume * 8.0F);
        Log.i("ContentEditPresenter","onInitVideoVolume videoVolume:"+videoVolume);
        videoPlayService.setVolume(videoVolume);
    }

    /**
     * 返回背景音乐文件路径
     */
    @Override
    public String getBgmPath() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2200,
                new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        return bgmFile != null ? bgmFile.getAbsolutePath() : null;
    }

    /**
     * 按视频音量调节sourcePath，输出到新文件
     */
    @Override
    public File encodeVideo(File audioFile) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { audioFile }, this, patchRedirect, false,
                2201, new Class[] { File.class }, File.class);
        if (proxyResult.isSupported) {
            return (File) proxyResult.result;
        }
        // The SDK writes a volume-adjusted copy of sourcePath to this file, e.g. a volume of 0.5
        // is passed as 50.
        File videoFile = RecordFiles.getMixBgmFile();
        int videoVolume = (int)(ContentEditWithBgmPresenter.this.videoVolume * 100.0F);
        Log.i("ContentEditPresenter","changeVolume videoVolume:"+videoVolume);
        Log.i("ContentEditPresenter","changeVolume inputPath:"+sourcePath);
        int result = VideoSdkShortVideo.adjustVolume(sourcePath,videoVolume,videoFile.getAbsolutePath());
        // adjustVolume reports success as 0; any other code is only logged inside the message, and
        // videoFile is returned either way, so callers get the path even after a failure.
        if(result != 0){
            LogUtils.error(AppContext.getInstance().getString(R.string.record_bgm_edit_adjustVolume_fail,String.valueOf(result)));
        }
        return videoFile;
    }

    /**
     * 利用mixBackgroundMusic，将视频和audio合并为videoFile
     */
    @Override
    public File buildAudio(File audioFile) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { audioFile }, this, patchRedirect, false,
                2202, new Class[] { File.class }, File.class);
        if (proxyResult.isSupported) {
            return (File) proxyResult.result;
        }
        // Requires mixVideoFile, which loadEditSources sets only when a mixed-video path was
        // supplied; a false mix result is just logged.
        String inputVideoPath = mixVideoFile.getAbsolutePath();
        File videoFile = RecordFiles.getMixBgmFile();

        //将视频和audio合并为videoFile
        boolean result = VideoSdkShortVideo.mixBackgroundMusic(inputVideoPath,audioFile.getAbsolutePath(),false,videoFile.getAbsolutePath());
        if (!result) {
            LogUtils.error(AppContext.getInstance().getString(R.string.record_bgm_edit_mixBackgroundMusic_fail));
        }
        return videoFile;
    }

    @Override
    public String getVideoPath() {
        return mixBgmPath;
    }

    /**
     * mixVideoFile 非空时返回其路径
     */
    @Override
    public String getFinalPath() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2203,
                new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Returns null, not a fallback, when RecordFiles.isEmptyFile reports mixVideoFile empty;
        // the raw-voice presenter falls back to its raw path instead.
        return !RecordFiles.isEmptyFile(mixVideoFile) ? mixVideoFile.getAbsolutePath() : null;
    }

    /**
     * 开始预览，设置播放
     */
    @Override
    public void onLoadStart() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2204, new Class[0], void.class).isSupported) {
            return;
        }

        if (mixVideoFile != null) {
            playVideo(mixVideoFile.getAbsolutePath());
        }
    }

    /**
     * 播放sourcePath
     */
    @Override
    public void onLoadFinish() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2205, new Class[0], void.class).isSupported) {
            return;
        }
        // Guarded by mixVideoFile rather than sourcePath, so onLoadStart's mixed-video preview
        // switches to sourcePath only when a mixed file was set.
        if (mixVideoFile != null) {
            playVideo(sourcePath);
        }
    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * mixVideoFile的path赋给sourcePath
     */
    @Override
    public void onBgmReset() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2206, new Class[0], void.class).isSupported) {
            return;
        }
        // Points the volume-adjustment input back at the mixed video, so the next encodeVideo
        // starts from it; mixVideoFile must be non-null here.
        sourcePath = mixVideoFile.getAbsolutePath();
    }

    /**
     * 创建草稿箱
     */
    @Override
    public EditDraftBean apply(Integer videoCoverOffset) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { videoCoverOffset }, this, patchRedirect,
                false, 2207, new Class[] { Integer.class }, EditDraftBean.class);
        if (proxyResult.isSupported) {
            return (EditDraftBean) proxyResult.result;
        }
        // Delegates to createBgmDraft, so the saved draft has the EditBgmDraftBean type that the
        // re-edit subclass reads back from videoEditBgmInfo.
        return createBgmDraft();
    }

    @Override
    public boolean hasVideoSource() {
        return false;
    }

    /**
     * 创建背景音乐编辑草稿
     */
    private EditBgmDraftBean createBgmDraft() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2208,
                new Class[0], EditBgmDraftBean.class);
        if (proxyResult.isSupported) {
            return (EditBgmDraftBean) proxyResult.result;
        }
        EditBgmDraftBean editDraftBean = new EditBgmDraftBean();

        //将属性赋给editDraftBean
        fillEditDraft(editDraftBean);
        return editDraftBean;
    }
}
