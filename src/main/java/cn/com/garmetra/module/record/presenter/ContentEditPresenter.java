/*
 * Abstract presenter for a video edit screen: it reads the launch intent, drives a shared video
 * player and rebuilds the preview video whenever the background music, its cut segment or the
 * volume levels change. init must run first, in a fixed order, because it fetches the player and
 * user services that almost every other method uses. Music changes flow through updateBgm or
 * cropBgm into mixVideo, and volume changes flow through setVolumes into cropVideo. Both do the
 * file work inside an observable and hand the result to playVideo through mixVideoFile. Subclasses
 * supply the media paths, the audio and encoding steps and the final output path, while publish
 * and fillEditDraft gather the shared fields for the next screen or a draft.
 */
package cn.com.garmetra.module.record.presenter;

import android.arch.core.util.Function;
import android.content.Intent;
import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.draft.DraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.IVideoPlayService;
import cn.com.garmetra.lib.base.stub.NoOpCallback;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.cache.RecordCache;
import cn.com.garmetra.module.record.contract.SurfaceRecordView;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * 内容编辑Presenter
 */
 public abstract class ContentEditPresenter extends BaseBiuBiuPresenter<SurfaceRecordView> implements Function<Integer, EditDraftBean> {
    private static final String TAG = "ContentEditPresenter";
    /**
     * When true, the player's onOpened callback calls onPlayerReady as soon as a source opens;
     * setCommitPending sets it.
     */
    public boolean commitPending;

    /**
     * 初始音量 范围[0,1]
     */
    public float videoVolume = 1;
    /**
     * 初始音量 范围[0,1]
     */
    public float bgmVolume = 1;

    /**
     * bgm原始文件
     */
    public File bgmFile;
    /**
     * bgm截取的文件
     */
    public File cropBgmFile;


    public File firstFrameFile; // 第一帧图
    public File mixVideoFile; // 音画合成后的视频
    public File videoCoverFile; // GIF封面
    /**
     * Filled from the player in onOpened, so it stays 0 until a source has opened, and publish
     * then sends 0.
     */
    public int videoDuration; // 视频持续时间
    public String musicId;
    public String musicCoverUrl;
    public String musicName;
    /**
     * 来源分类
     */
    public int fromType;


    /**
     * Read from the launch intent and passed through unchanged to the publish screen.
     */
    public VideoDraftBean videoDraft;

    @Override
    public void attachView(SurfaceRecordView view) {
        // Registers this presenter in RecordCache before attaching the view; onDestroy clears the
        // entry again.
        RecordCache.getInstance().setEditDraftCache(this);
        super.attachView(view);
    }

    /**
     * Assigned in loadIntentExtras, so any player call made before init has run would meet a null
     * field.
     */
    public IVideoPlayService videoPlayService;
    private IUserService userService;

    /**
     * The order matters: the cache directories are emptied before new cover and crop files are
     * made, and loadIntentExtras must precede initPlayer because it fetches videoPlayService. The
     * default GIF cover runs on its own executor thread while the first frame is taken through
     * RecordUtils.
     */
    public void init() {
        clearCache();
        loadIntentExtras();
        initPlayer();
        loadViews();
        if (needsDefaultCover()) {
            createDefaultCover();
        }
        createFirstFrameCover();
    }

    public void loadIntentExtras() {
        // A missing extra gives 0.
        fromType = view.getIntent().getIntExtra("KEY_FROM_TYPE", 0);
        videoTagId = view.getIntent().getStringExtra("KEY_VIDEO_TAG_ID");
        videoDraft = (VideoDraftBean) view.getIntent().getSerializableExtra("KEY_VIDEO_DRAFT");
        videoPlayService = getService(IVideoPlayService.class);
        userService = getService(IUserService.class);
        musicId = view.getIntent().getStringExtra("KEY_MUSIC_ID");
        musicCoverUrl = view.getIntent().getStringExtra("KEY_MUSIC_COVER_URL");
        musicName = view.getIntent().getStringExtra("KEY_MUSIC_NAME");
        // userService must be assigned above before this call, since an empty cover URL falls back
        // to the user's avatar.
        setMusicCover(musicCoverUrl);
    }

    /**
     * 初始化播放器
     */
    public void initPlayer() {
        videoPlayService.initPlayer(view.getContext().getApplicationContext(), new NoOpCallback() {

            @Override
            public void onOpened() {
                // The duration is read each time a source opens, so it follows the latest file
                // given to playVideo.
                videoDuration = videoPlayService.getDuration();
                if (commitPending) {
                    onPlayerReady();
                }
            }


            @Override
            public void onPrepared() {
                // Undoes the mute that playVideo applies before switching sources.
                view.setMuted(false);
            }

            @Override
            public void onCompletion() {
                // Playback finishes rewound to position 0; nothing here restarts it.
                videoPlayService.seekTo(0);
            }

        });
    }


    /**
     * 裁剪BGM
     *
     * @param startTime Bgm 开始时间
     * @param endTime   Bgm 结束时间
     */
    public void cropBgm(final int startTime, final int endTime) {
        final String bgmFilePath = getBgmPath();
        // An empty or null path returns before any loading dialog is shown.
        if (StringUtils.isEmpty(bgmFilePath)) {
            Log.i(TAG, "bgmFilePath==null");
            return;
        }
        Log.i(TAG, "bgmFilePath:" + bgmFilePath);
        view.showLoading(AppContext.getInstance().getString(R.string.record_record_crop_ing));
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<File>() {

            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                File cropFile = RecordFiles.getCropBgmFile();
                VideoSdkShortVideo.interceptAudio(bgmFilePath, startTime, endTime, cropFile.getAbsolutePath());
                emitter.onNext(cropFile);
            }
        }, new SimpleObserver() {

            @Override
            public void onNext(Object t) {
                handleFile((File) t);
            }

            private void handleFile(File cropFile) {
                // The screen may have been detached by the time the result arrives.
                if (view == null) {
                    return;
                }
                Log.i(TAG, "onNext");
                // An empty crop file means the cut produced nothing; the dialog is closed here
                // because no mix step follows.
                if (RecordFiles.isEmptyFile(cropFile)) {
                    LogUtils.d(AppContext.getInstance().getString(R.string.record_content_edit_cropBgm_fail));
                    view.dismissLoading();
                    ToastUtils.show(R.string.record_crop_music_fail);
                    return;
                }

                cropBgmFile = cropFile;
                // Code 202 keeps the loading dialog opened above, which mixVideo's result handler
                // later dismisses, and leaves the volume levels unchanged.
                mixVideo(cropBgmFile, 202);

            }

            @Override
            public void onError(Throwable t) {
                if (view == null) {
                    return;
                }
                view.dismissLoading();
                ToastUtils.show(R.string.record_music_crop_failure);
            }

        });
    }

    /**
     * 音画合一
     *
     * @param bgmFile     bgm文件
     * @param requestCode 请求码
     */
    private void mixVideo(final File bgmFile, final int requestCode) {
        // Only 201 (a newly chosen track from updateBgm) opens its own dialog; 202 comes from
        // cropBgm, which already shows one.
        if (requestCode == 201) {
            view.showLoading(AppContext.getInstance().getString(R.string.record_record_crop_ing));
        }
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<File>() {

            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                // Subclass step; an empty or missing result is reported as a mix failure below.
                File mixFile = buildAudio(bgmFile);
                emitter.onNext(mixFile);
            }
        }, new SimpleObserver() {

            @Override
            public void onNext(Object t) {
                handleFile((File) t);
            }


            private void handleFile(File mixFile) {
                if (view == null) {
                    return;
                }
                view.dismissLoading();
                if (RecordFiles.isEmptyFile(mixFile)) {
                    ToastUtils.show(R.string.record_mix_video_failure);
                    return;
                }

                mixVideoFile = mixFile;

                // A newly chosen track (201) resets both levels to 1, while a re-cut track (202)
                // keeps the levels the user set.
                if (requestCode == 201) {
                    resetVolumes();
                }

                // Hook that subclasses may override; by default it does nothing.
                onBgmReset();

                playVideo(mixVideoFile.getAbsolutePath());
            }

            @Override
            public void onError(Throwable t) {
                if (view == null) {
                    return;
                }
                view.dismissLoading();
                ToastUtils.show(R.string.record_mix_video_failure);
            }

        });
    }

    public void onBgmReset() {

    }

    /**
     * Must return the combined file for the given music file; an empty result shows the
     * mix-failure toast.
     */
    public abstract File buildAudio(final File bgmFile);

    /**
     * 裁剪视频
     */
    private void cropVideo(final File mixFile) {
        // Unlike mixVideo, this always opens its own dialog, because setVolumes is its only
        // caller.
        view.showLoading(AppContext.getInstance().getString(R.string.record_record_crop_ing));
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<File>() {

            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                // setVolumes passes getActiveFile here, which can be null when no music file
                // exists.
                emitter.onNext(encodeVideo(mixFile));
            }
        }, new SimpleObserver() {

            @Override
            public void onNext(Object t) {
                handleFile((File) t);
            }

            private void handleFile(File mixFile) {
                if (view == null) {
                    return;
                }
                view.dismissLoading();
                if (RecordFiles.isEmptyFile(mixFile)) {
                    ToastUtils.show(R.string.record_mix_video_failure);
                    return;
                }

                mixVideoFile = mixFile;

                playVideo(mixVideoFile.getAbsolutePath());
            }

            @Override
            public void onError(Throwable t) {
                if (view == null) {
                    return;
                }
                view.dismissLoading();
                ToastUtils.show(R.string.record_mix_video_failure);
            }

        });
    }

    public abstract File encodeVideo(final File mixFile);

    /**
     * 设置音量
     *
     * @param videoVolumeValue 视频音量 范围[0,1]
     * @param bgmVolumeValue   bgm音量 范围[0,1]
     */
    public void setVolumes(float videoVolumeValue, float bgmVolumeValue) {
        // The new levels are stored before cropVideo starts, so they are in place when encodeVideo
        // runs.
        videoVolume = videoVolumeValue;
        bgmVolume = bgmVolumeValue;
        // 音量改变表示重新裁剪
        cropVideo(getActiveFile());
    }

    /**
     * 获取文件 优先获取CropBgm
     *
     * @return 优先返回CropBgm 没有则返回BgmFile
     */
    private File getActiveFile() {
        // The cut segment wins over the full track: with both present, cropBgmFile is used; with
        // only bgmFile, that is used; with neither, null.
        if (hasCroppedBgm()) {
            return cropBgmFile;
        }
        if (hasBgmFile()) {
            return bgmFile;
        }
        return null;
    }


    /**
     * 调节音量大小
     *
     * @param videoVoiceProgress 0 - 1f  0->0X 1->8X
     */
    public void setVoiceProgress(float videoVoiceProgress) {
        // The cast truncates: 0.5 gives 4, 0.99 gives 7, and only 1.0 reaches 8.
        int videoVolumeChange = (int) (8 * videoVoiceProgress);
        Log.i(TAG, "videoVoiceProgress:" + videoVoiceProgress);
        Log.i(TAG, "videoVolume:" + videoVolumeChange);
        videoPlayService.setVolume(videoVolumeChange);
    }


    @Override
    public void onPause() {
        super.onPause();
        videoPlayService.pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayService.resume();
    }

    @Override
    public void onDestroy() {
        // Clears the registration made in attachView, so RecordCache no longer holds this
        // presenter.
        RecordCache.getInstance().setEditDraftCache(null);
        super.onDestroy();
    }

    /**
     * 设静音
     *
     * @param isMute 是否静音
     */
    public void setMuted(boolean isMute) {
        videoPlayService.setMuted(isMute);
    }


    /**
     * 获取视频路径 一般为视频源文件
     *
     * @return 视频路径
     */
    public abstract String getVideoPath();

    /**
     * 获取bgm音频文件路径
     *
     * @return bgm音频文件路径
     */
    public abstract String getBgmPath();

    /**
     * 设置视频封面
     *
     * @param videoCoverRampart 封面文件路径
     */
    public void setVideoCover(String videoCoverRampart) {
        // Replaces any GIF set by createDefaultCover; publish and fillEditDraft use the path only
        // when the file is non-empty.
        videoCoverFile = new File(videoCoverRampart);
    }


    /**
     * 是否包含视频源
     *
     * @return 是否包含视频源
     */
    public abstract boolean hasVideoSource();


    private String videoTagId;

    /**
     * 是否有bgm文件
     *
     * @return 是否有bgm文件
     */
    public boolean hasBgmFile() {
        return !RecordFiles.isEmptyFile(bgmFile);
    }


    /**
     * 是否有截取的背景音乐文件
     *
     * @return 是否有截取的背景音乐文件
     */
    public boolean hasCroppedBgm() {
        return !RecordFiles.isEmptyFile(cropBgmFile);
    }

    /**
     * 是否有背景音乐文件(原始或截取)
     *
     * @return 是否有背景音乐文件
     */
    public boolean hasBgmAudio() {
        return hasBgmFile() || hasCroppedBgm();
    }

    /**
     * 获取编辑类型
     *
     * @return 100 视频, 101 视频+音频, 102 音频, 103 都没有
     */
    public int getEditType() {
        // The four branches cover every combination of the two checks, e.g. a video with only a
        // cut track gives 101, and neither source gives 103.
        int editType = 0;
        if (hasVideoSource() && !hasBgmAudio()) {
            editType = 100;
        } else if (hasVideoSource() && hasBgmAudio()) {
            editType = 101;
        } else if (!hasVideoSource() && hasBgmAudio()) {
            editType = 102;
        } else if (!hasVideoSource() && !hasBgmAudio()) {
            editType = 103;
        }
        return editType;
    }


    /**
     * 更新BGM资源
     *
     * @param data 选择音乐返回的数据
     */
    public void updateBgm(Intent data) {
        // The picked track's metadata is overwritten even when no path comes back.
        String mBgMusicRawPath = data.getStringExtra("KEY_MUSIC_PATH");
        musicId = data.getStringExtra("KEY_MUSIC_ID");
        musicCoverUrl = data.getStringExtra("KEY_MUSIC_COVER_URL");
        musicName = data.getStringExtra("KEY_MUSIC_NAME");

        setMusicCover(musicCoverUrl);
        Log.i(TAG, "dealBgmChange  mBgMusicRawPath:" + mBgMusicRawPath);
        // Without a path, bgmFile keeps its previous value and no new mix starts.
        if (!StringUtils.isEmpty(mBgMusicRawPath)) {
            bgmFile = new File(mBgMusicRawPath);
            mixVideo(bgmFile, 201);
        }
        // Runs as soon as mixVideo has been started, not after it finishes; it only needs bgmFile,
        // which is already set above.
        checkDuration();

    }


    public void checkDuration() { // 根据视频与bgm的时长 来判断是否可声音截取
        // With no music file, cutting is disabled.
        if (RecordFiles.isEmptyFile(bgmFile)) {
            view.setBgmCropEnabled(false);
        } else {
            try {
                long videoDuration = VideoSdkShortVideo.getVideoDuration(getVideoPath());
                long bgmDuration = VideoSdkShortVideo.getVideoDuration(bgmFile.getAbsolutePath());
                LogUtils.d(TAG, "videoDuration:" + videoDuration);
                LogUtils.d(TAG, "bgmDuration:" + bgmDuration);
                // Cutting is enabled only when the music is longer than the video, e.g. a 15000
                // video against a 60000 track; equal lengths disable it.
                if (videoDuration < bgmDuration) {
                    view.setBgmCropEnabled(true);
                } else {
                    view.setBgmCropEnabled(false);
                }
            } catch (Throwable e) {
                // Any failure while reading the durations leaves cutting enabled.
                view.setBgmCropEnabled(true);
            }

        }

        // With neither source, there is nothing to play.
        if (getEditType() == 103) { // 既无视频源又无bgm时 播放按钮不可点击
            view.setPlayToggleEnabled(false);
        } else {
            view.setPlayToggleEnabled(true);
        }
    }

    public void publish() {
        // Stays null when there is no cover file, and the null is sent as the cover path.
        String videoCoverPath = null;
        if (!RecordFiles.isEmptyFile(videoCoverFile)) {
            videoCoverPath = videoCoverFile.getAbsolutePath();
        }
        String finalPath = getFinalPath();

        Log.i(TAG, " finalPath:" + finalPath);
        Log.i(TAG, " videoCoverPath:" + videoCoverPath);

        // "KEY_VIDEO_Draft" carries the final video path, while "KEY_VIDEO_DRAFT" (different case)
        // carries the draft bean; they are separate keys.
        Navigator.getInstance().build("/record/publish").withString("KEY_VIDEO_TAG_ID", videoTagId)
                .withString("KEY_VIDEO_Draft", finalPath)
                .withString("KEY_MUSIC_ID", musicId)
                .withString("KEY_VIDEO_COVER_PATH", videoCoverPath)
                .withInt("KEY_VIDEO_DURATION", videoDuration)
                .withInt("KEY_FROM_TYPE", fromType)
                .withString("topicName", view.getTopicName())
                .withString("topicId", view.getTopicId())
                .withSerializable("KEY_VIDEO_DRAFT", videoDraft)
                .navigation();
    }

    /**
     * 设置封面
     *
     * @param musicCoverUrl 音乐封面
     */
    public void setMusicCover(String musicCoverUrl) {
        // An empty URL shows the current user's avatar instead.
        if (!StringUtils.isEmpty(musicCoverUrl)) {
            view.showMusicCover(musicCoverUrl);
        } else {
            String avatarUrl = userService.getAvatarUrl();
            view.showMusicCover(avatarUrl);
        }
    }

    /**
     * 重置音量
     */
    public void resetVolumes() {
        // Both levels go back to full, matching the field defaults.
        videoVolume = 1;
        bgmVolume = 1;
    }


    public void setCommitPending(boolean commit) {
        commitPending = commit;
    }

    /**
     * Called only from onOpened, and only while commitPending is set.
     */
    public abstract void onPlayerReady();

    /**
     * 播放器重置
     */
    public void rewindPlayer() {
        videoPlayService.seekTo(0);
    }


    /**
     * 获取最终的路径
     */
    public abstract String getFinalPath();

    public abstract void onLoadStart();

    public abstract void onLoadFinish();

    public abstract void onLoadFailed();


    /**
     * 加载视图
     */
    public abstract void loadViews();

    /**
     * 重新打开草稿页面
     */
    public void openDraft(DraftBean draftBean) {
        // A null draft is ignored without navigating.
        if (draftBean == null) {
            return;
        }
        // The record page is opened with type 103 and the draft bean.
        Navigator.getInstance().build("/record/pg")
                .withSerializable("KEY_VIDEO_DRAFT", draftBean)
                .withInt("KEY_TYPE_GO_RECORD", 103)
                .navigation();
    }

    /**
     * 默认 需要封面
     */
    public boolean needsDefaultCover() {
        // Subclasses can return false to skip createDefaultCover during init.
        return true;
    }


    /**
     * Only non-empty files are copied, so existing path values in the bean stay as they were for
     * missing files; the type and music fields are always overwritten.
     */
    public void fillEditDraft(EditDraftBean editDraftBean) {

        if (!RecordFiles.isEmptyFile(bgmFile)) {
            editDraftBean.bgmPath = bgmFile.getAbsolutePath();
        }

        if (!RecordFiles.isEmptyFile(mixVideoFile)) {
            editDraftBean.mixVideoPath = mixVideoFile.getAbsolutePath();
        }
        if (!RecordFiles.isEmptyFile(videoCoverFile)) {
            editDraftBean.videoCoverPath = videoCoverFile.getAbsolutePath();
        }
        editDraftBean.type = getEditType();
        editDraftBean.musicId = musicId;
        editDraftBean.musicCoverUrl = musicCoverUrl;
        editDraftBean.musicName = musicName;

    }


    /**
     * 生成默认封面
     */
    private void createDefaultCover() {
        LogUtils.d(TAG, "createDefaultCover");
        // 生成gif封面
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                videoCoverFile = RecordFiles.getCoverGifFile();
                String videoPath = getVideoPath();
                // With no video path, the field still points at the GIF file, but nothing is
                // written to it.
                if (!StringUtils.isEmpty(videoPath)) {
                    VideoSdkShortVideo.createGifFilesWithVideoFile(videoPath, 0, 0.5f,
                            new String[] {videoCoverFile.getAbsolutePath()});
                }
            }
        });
    }

    /**
     * 清理缓存文件夹
     */
    private void clearCache() {
        // Removes cover frames and cut tracks left from an earlier session, so the empty-file
        // checks cannot pick up stale results.
        FileUtils.delete(RecordFiles.getCoverFramesDir());
        FileUtils.delete(RecordFiles.getCropBgmDir());
    }


    public void createFirstFrameCover() {
        // 抽第一帧
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                firstFrameFile = RecordFiles.getSingleCoverFile();
                int code = VideoSdkShortVideo.obtainVideoFirstFrame(getVideoPath(),
                        firstFrameFile.getAbsolutePath());
                // A non-zero code is only logged; success is judged below from the file itself.
                if (code != 0) {
                    LogUtils.d(AppContext.getInstance().getString(R.string.record_content_edit_createSingleCover));
                }

                if (!RecordFiles.isEmptyFile(firstFrameFile)) {
                    emitter.onNext(0);
                } else {
                    emitter.onNext(-1);
                }
            }
        }, new SimpleObserver() {

            @Override
            public void onNext(Object t) {
                handleResult((Integer) t);
            }

            // The emitted 0 or -1 arrives here and is not acted on, so the result is seen only
            // through firstFrameFile.
            private void handleResult(Integer i) {

            }

        });

    }

    public void playVideo(final String path) {
        // Muted during the switch; the player's onPrepared callback unmutes it.
        view.setMuted(true);
        // 延迟200ms后重置播放器并播放
        AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The screen may have been left during the delay.
                if (view == null) {
                    return;
                }
                // The current source is stopped before the new path is bound to the view's
                // surface.
                videoPlayService.stop();
                videoPlayService.setDataSource(path, view.getSurfaceView());
            }
        }, 200);

    }
}
