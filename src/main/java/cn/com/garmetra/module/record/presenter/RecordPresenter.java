/*
 * Drives a segmented short-video recording screen: it owns the camera SDK instance, records each
 * press as a numbered segment file, plays an optional background track in step with recorded time,
 * and on finish either copies or concatenates the segments, mixes in the track and opens the edit
 * route. Intent extras read in init supply the music, tag, same-style and topic values that later
 * flow into every navigation call. The camera is torn down in onPause and rebuilt in onResume, and
 * each rebuild reapplies the stored facing, face-beauty levels, last filter and body-shaping map.
 * EventBus beauty events from other presenters are applied live. While attached, the presenter is
 * registered in RecordCache so a draft of progress points and segment paths can be built on
 * demand.
 */
package cn.com.garmetra.module.record.presenter;

import android.app.Activity;
import android.arch.core.util.Function;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.action.on.OnBeautyBodyChangeAction;
import cn.com.garmetra.lib.base.action.on.OnBeautyFaceChangeAction;
import cn.com.garmetra.lib.base.bean.record.BeautyBodyChangeBean;
import cn.com.garmetra.lib.base.bean.record.BeautyFaceChangeBean;
import cn.com.garmetra.lib.base.bean.record.draft.RecordDraftBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.base.stub.NoOpListener;
import cn.com.garmetra.lib.base.util.NavRouter;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.BeautyBodyType;
import cn.com.garmetra.module.record.bean.BeautyFaceType;
import cn.com.garmetra.module.record.bean.RecordParams;
import cn.com.garmetra.module.record.bean.RecordSpeedBean;
import cn.com.garmetra.module.record.contract.ProgressView;
import cn.com.garmetra.module.record.cache.RecordCache;
import cn.com.garmetra.service.record.store.config.RecordConfigStore;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.sinavideo.IVideoSdk;
import com.sina.sinavideo.IVideoSdkShortVideo;
import com.sina.sinavideo.VideoSdkEffect;
import com.sina.sinavideo.VideoSdkInstanceFactory;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 录制页面处理整体逻辑
 */
public class RecordPresenter extends BaseBiuBiuPresenter<ProgressView> implements Function<Integer, RecordDraftBean>, IVideoSdk.VideoEventListener {
    /**
     * Every method first hands its call to PatchProxy with this field and a method number. When
     * the result reports isSupported, the method returns at once, or returns the proxy's result,
     * and skips its own body.
     */
    public static ChangeQuickRedirect patchRedirect;

    //当前录制页面的视频话题
    public String videoTagId;
    //是否为同款录制
    public String recordSameStyle;
    /**
     * Recorded segments in recording order, each a raw file plus the speed it was shot at.
     * startRecord appends, deleteLastSegment removes from the end, and finishing and draft
     * building read the whole list.
     */
    public List<RecordSpeedBean> speedBeans;
    /**
     * Set by startRecord and cleared by stopRecord; onResume resumes music only while it is still
     * true.
     */
    public boolean recording;
    public String musicId, musicPath, musicCoverUrl, musicName;
    public IMusicPlayService musicPlayService;
    public static String TAG = "RecordPresenter";
    /**
     * Holds 0 or 1, the values of Camera.CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT. It
     * is loaded from RecordConfigStore, pushed into each new SDK instance and updated after a
     * successful switch.
     */
    int cameraFacing;
    private IVideoSdkShortVideo videoSdk;
    /**
     * Last filter that reached the SDK; startCamera passes it back in so a rebuilt camera keeps
     * the filter.
     */
    private IVideoSdkShortVideo.eMagicFilterType magicFilter = IVideoSdkShortVideo.eMagicFilterType.NONE;
    /**
     * Written inside the subscribe body of createSingleVideo or mixSegments, then read by the
     * observer to decide success and build the route.
     */
    private File outputFile;
    private File bgMusicFile;
    private boolean flashOn;
    /**
     * Set only by the player's onPrepared callback. playMusic resumes instead of restarting once
     * this is true and some time is recorded.
     */
    private boolean musicPrepared;
    /**
     * Null until loadBeautyFaceType finds a matching value or a face event arrives. While it is
     * null, applyBeautyFace leaves the params object's own levels in place.
     */
    private BeautyFaceType beautyFaceType;
    //录制时设置的话题ID 和 name，可以为空
    private String topicId;
    private String topicName;

    @Override
    public boolean useEventBus() {
        return true;
    }

    //------------------- 初始化逻辑-------------

    /**
     * 绑定视图，并登记为录制草稿的提供者
     */
    @Override
    public void attachView(final ProgressView view) {
        if (PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, 2369, new Class[]{ProgressView.class}, Void.TYPE).isSupported) {
            return;
        }
        // Registered before the view binds, so RecordCache can call apply and get a draft until
        // onDestroy clears it.
        RecordCache.getInstance().setRecordDraftCache(this);
        super.attachView(view);
    }

    /**
     * 初始化录制分段、音乐、话题信息以及美颜和摄像头配置
     */
    public void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2370, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A fresh list on each init, so clearSegments below finds it empty and only wipes the
        // source and compose directories on disk.
        speedBeans = new ArrayList<>();
        clearSegments();
        Intent intent = view.getIntent();
        // Without an intent, the music, tag and topic fields keep their earlier values (null on
        // first use), and hasMusic then reports no music.
        if (null != intent) {
            readMusicFromIntent(intent);
            videoTagId = intent.getStringExtra("KEY_VIDEO_TAG_ID");
            recordSameStyle = intent.getStringExtra("KEY_IS_RECORD_SAME_STYLE");
            //话题信息
            topicId = intent.getStringExtra("topicId");
            topicName = intent.getStringExtra("topicName");
        }
        //读取录制美颜配置
        loadBeautyFaceType();
        loadCameraFacing();
    }


    /**
     * 读取摄像头配置信息
     */
    private void loadCameraFacing() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2371, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The back-camera constant is passed with the lookup. The result is only stored here and
        // takes effect on the next startCamera.
        cameraFacing = RecordConfigStore.getInstance().getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * 读取录制美颜配置信息
     */
    private void loadBeautyFaceType() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2372, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The stored int is matched against each BeautyFaceType.value. The loop does not break, so
        // with duplicate values the last match wins, and with no match beautyFaceType keeps its
        // previous value.
        int faceType = RecordConfigStore.getInstance().getBeautyFaceType(3);
        BeautyFaceType[] values = BeautyFaceType.values();
        for (BeautyFaceType value : values) {
            if (faceType == value.value) {
                beautyFaceType = value;
            }
        }
    }
    //------------------- 相机Camera逻辑开始-------------
    public void startCamera() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2373, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Any previous SDK instance is paused and destroyed first, so a repeated call replaces the
        // instance instead of adding a second one to the container.
        releaseCamera();
        // flashOn is reset so putLightOpen reports off until toggleFlash reads the SDK again.
        flashOn = false;
        view.updateLightIcon(false);
        // The instance is created against the view's context and attached to its container before
        // facing, listener and effects are set. The effect calls further down all need this
        // instance.
        videoSdk = (IVideoSdkShortVideo) VideoSdkInstanceFactory.createInstance(view.getContext(), 1);
        videoSdk.setSurfaceContainer(view.getContainer());
        view.onCameraFacingChanged(cameraFacing);
        view.resetSpeedIcon();
        view.resetCountDownIcon();
        videoSdk.setCameraFacing(cameraFacing);
        videoSdk.setVideoEventListener(this);
        if (null != videoSdk) {
            videoSdk.onResume();
        }
        //美颜参数使用
        applyBeautyFace();
        //滤镜使用上一次的
        setMagicFilter(magicFilter);
        //美妆参数使用
        initBeautyBody();
    }

    public void switchCamera() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2374, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // On success the new facing is read back from the SDK rather than flipped locally, so the
        // field, the view and the saved config all match the camera.
        videoSdk.switchCamera(new IVideoSdk.SwitchListener() {
            @Override
            public void onSwitchResult(boolean success) {
                if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2414, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                if (success) {
                    // Posted to the main handler so the view update and store write run on the
                    // main thread.
                    AppContext.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2415, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            cameraFacing = videoSdk.getCameraFacing();
                            view.onCameraFacingChanged(cameraFacing);
                            RecordConfigStore.getInstance().saveCameraFacing(cameraFacing);//保存镜头方向
                        }
                    });
                } else {
                    // A failed switch only logs the resource message; facing, view and store stay
                    // unchanged.
                    LogUtils.error(AppContext.getInstance().getString(R.string.record_switchCamera_fail));
                }
            }
        });
    }

    public void toggleFlash() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2375, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The flag is read back from the SDK after toggling, so the icon and analytics follow the
        // real flash state.
        videoSdk.toggleCameraFlashLight();
        flashOn = videoSdk.isCameraFlashOn();
        view.updateLightIcon(flashOn);
    }

    public void startRecord() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2376, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Without a camera instance, no segment is added and nothing is recorded.
        if (null == videoSdk) {
            return;
        }
        // The current segment count becomes the file index: with two segments already kept, the
        // new one is requested as index 2. The bean is added before recording starts, so
        // deleteLastSegment and buildDraft see this segment at once.
        File file = RecordFiles.getTempFile(speedBeans.size());
        speedBeans.add(new RecordSpeedBean(file, view.getSpeed()));
        videoSdk.startRecord(file.getAbsolutePath(), null,
                1, view.getSpeed());
        // Set after the SDK call; onResume checks it to decide whether music should continue.
        recording = true;
    }

    public void playMusic() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2377, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Recorded time from the view decides the branch. At 0, or before the player has reported
        // prepared, the track starts from the top. For example, with 4000 recorded and
        // musicPrepared true, resumeMusic continues and seeks to 4000.
        int pointCount = isViewAttached() ? view.getCurrDuration() : 0;
        if (pointCount > 0 && musicPrepared) {
            resumeMusic();
        } else {
            startMusic();
        }
    }
    //------------------- 音乐音频--------------

    /**
     * 背景音乐开始播放
     */
    public void startMusic() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2378, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // hasMusic requires a non-empty path to a non-empty file, so without a usable track
        // nothing is created or played.
        if (!hasMusic()) {
            return;
        }
        // The service is looked up once and then reused by resume and pause.
        if (null == musicPlayService) {
            musicPlayService = getService(IMusicPlayService.class);
        }
        // Each start replaces the player listener. When preparation finishes, the track jumps to
        // the current recorded duration so the audio lines up with the video already kept.
        musicPlayService.setPlayerListener(new NoOpListener() {
            @Override
            public void onPrepared() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2416, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                musicPrepared = true;
                musicPlayService.seekTo(view.getCurrDuration());
            }
        });
        musicPlayService.playMusic(musicPath, true);
    }

    /**
     * 恢复暂停音乐
     */
    public void resumeMusic() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2379, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!hasMusic()) {
            return;
        }
        // Resuming also re-seeks, so playback continues at the point matching the recorded length.
        if (null != musicPlayService) {
            musicPlayService.resume();
            musicPlayService.seekTo(view.getCurrDuration());
        }
    }

    public void stopRecord() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2380, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Works with a released camera; the recording flag is cleared either way.
        if (null != videoSdk) {
            videoSdk.stopRecord();
        }
        recording = false;
    }

    /**
     * 背景音乐暂停
     */
    public void pauseMusic() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2381, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!hasMusic()) {
            return;
        }
        if (null != musicPlayService) {
            // Pause is sent only after playback has moved past position 0.
            if (musicPlayService.getPosition() > 0) {
                musicPlayService.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2382, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Clears the registration made in attachView, so RecordCache no longer holds this
        // presenter.
        RecordCache.getInstance().setRecordDraftCache(null);
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2383, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        LogUtils.debug(TAG, "onPause strat");
        super.onPause();
        // The camera is released on every pause and rebuilt in onResume; music is paused after the
        // camera is released.
        releaseCamera();
        pauseMusic();
        LogUtils.debug(TAG, "onPause end");
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2384, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        // Exceptions during the rebuild are logged and turned into the failure dialog instead of
        // leaving onResume.
        try {
            startCamera();
        } catch (Exception e) {
            LogUtils.logException(e);
            recoverFromCameraError();
        }
        // Music resumes only if a service exists and stopRecord has not run since the last
        // startRecord.
        if (null != musicPlayService && recording) {
            resumeMusic();
        }
    }

    private void releaseCamera() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2385, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null != videoSdk) {
            // Nulling the field makes the null-checked calls (startRecord, stopRecord, focusAt,
            // setMagicFilter, applyBeautyBody, initBeautyBody) do nothing until startCamera
            // creates a new instance.
            videoSdk.onPause();
            videoSdk.destroy();
            videoSdk = null;
        }
    }

    //------------------- 录制分段 逻辑-------------
    public void deleteLastSegment() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2386, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // With no segments, nothing happens.
        if (RecordUtils.isCollectionEmpty(speedBeans)) {
            return;
        }
        RecordSpeedBean bean = speedBeans.get(speedBeans.size() - 1);
        // The file is deleted only when RecordFiles treats it as non-empty, but the bean is
        // removed either way. For example, three segments become two, and the next startRecord
        // requests index 2 again.
        if (!RecordFiles.isEmptyFile(bean.videoRawRecord)) {
            bean.videoRawRecord.delete();
        }
        speedBeans.remove(bean);
    }

    /**
     * 清空所有录制分段信息
     */
    public void clearSegments() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2387, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null != speedBeans) {
            speedBeans.clear();
        }
        //清空本地文件
        FileUtils.deleteFile(RecordFiles.getSourceVideoDir());
        FileUtils.deleteFile(RecordFiles.getComposeVideoDir());
    }

    private void createSingleVideo() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2388, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Reads the first segment; finishRecord routes here only when exactly one segment exists
        // and there is no music.
        final RecordSpeedBean bean = speedBeans.get(0);
        if (RecordFiles.isEmptyFile(bean.videoRawRecord)) {
            ToastUtils.show(R.string.record_create_single_video_failure);
            return;
        }
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                if (PatchProxy.proxy(new Object[]{emitter}, this, patchRedirect, false, 2417, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }
                //创建编辑好的视频文件
                outputFile = RecordFiles.getComposeFile();
                try {
                    // A failed copy is only printed; the empty-file check in onSuccess turns it
                    // into the failure toast.
                    FileUtils.copyFile(bean.videoRawRecord, outputFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One empty string is emitted after the copy attempt; success is judged from
                // outputFile, not from this value.
                emitter.onNext("");
            }
        }, new SimpleObserver() {
            @Override
            public void onNext(Object value) {
                // onNext forwards to onSuccess, which does the real handling.
                onSuccess((String) value);
            }

            public void onSuccess(String value) {
                if (PatchProxy.proxy(new Object[]{value}, this, patchRedirect, false, 2418, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A detached view ends handling without hiding the loading state or navigating.
                if (null == view) {
                    return;
                }
                view.hideLoading();
                if (RecordFiles.isEmptyFile(outputFile)) {
                    ToastUtils.show(R.string.record_create_single_video_failure);
                    return;
                }
                String videoFilePath = outputFile.getAbsolutePath();
                // The copy's path goes to the edit route as the draft video; no mixed-music path
                // is added here.
                navigate(buildEditPostcard().withString("KEY_VIDEO_Draft", videoFilePath));
            }

            @Override
            public void onError(Throwable e) {
                if (PatchProxy.proxy(new Object[]{e}, this, patchRedirect, false, 2419, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (null != view) {
                    view.hideLoading();
                }
                // Errors hide loading when a view exists and always show the failure toast.
                ToastUtils.show(R.string.record_create_single_video_failure);
            }
        });
    }

    /**
     * 是否是单个视频且没有选择音乐
     *
     * @return true: "单个视频 无配乐"
     */
    private boolean hasSingleClipWithoutMusic() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2389, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // One segment and no usable track gives true; two segments, or one segment with music,
        // gives false.
        return (speedBeans.size() == 1) && !hasMusic();
    }

    /**
     * 合成指定录制拍摄的片段视频
     */
    public void finishRecord() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2390, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Loading is shown before either path runs; each path's observer hides it.
        view.showLoading(AppContext.getInstance().getString(R.string.record_record_mix_video_ing));
        // A single clip without music only needs a file copy; anything else goes through
        // concatenation and mixing.
        if (hasSingleClipWithoutMusic()) {
            createSingleVideo();
        } else {
            mixSegments();
        }
    }

    /**
     * 合并视频碎片
     */
    private void mixSegments() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2391, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // An empty list returns here before any background work starts.
        if (RecordUtils.isCollectionEmpty(speedBeans)) {
            return;
        }
        //开始合并视频音乐，跳转到编辑页面
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                if (PatchProxy.proxy(new Object[]{emitter}, this, patchRedirect, false, 2420, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A single segment (which reaches this method only when music exists) is used in
                // place as outputFile, without copying.
                if (speedBeans.size() == 1) {
                    outputFile = speedBeans.get(0).videoRawRecord;
                } else {
                    //创建编辑好的视频文件
                    outputFile = RecordFiles.getComposeFile();
                    // Paths are collected in recording order, so the joined video follows shooting
                    // order. For example, three segments fill indexes 0 to 2.
                    String[] videos = new String[speedBeans.size()];
                    for (int i = 0; i < speedBeans.size(); i++) {
                        videos[i] = speedBeans.get(i).videoRawRecord.getAbsolutePath();
                    }
                    int ret = VideoSdkShortVideo
                            .concatVideoFiles(videos, outputFile.getAbsolutePath());
                    // A nonzero concat result is only logged; onSuccess catches a missing output
                    // through the empty-file check.
                    if (ret != 0) {
                        LogUtils.debugMessage(AppContext.getInstance()
                                .getString(R.string.record_concatVideoFiles_fail, String.valueOf(ret)));
                    }
                }

                //视频文件 +背景音乐 开始合并
                if (hasMusic()) {
                    // Mixing writes to a separate file and leaves outputFile unchanged. It is
                    // attempted only when the video has content.
                    bgMusicFile = RecordFiles.getMixBgmVideoFile();
                    if (!RecordFiles.isEmptyFile(outputFile)) {
                        if (!VideoSdkShortVideo
                                .mixBackgroundMusic(outputFile.getAbsolutePath(), musicPath, false,
                                        bgMusicFile.getAbsolutePath())) {
                            LogUtils.debugMessage(AppContext.getInstance()
                                    .getString(R.string.record_mixBackgroundMusic_fail));
                        }
                    }
                }
                // The value carries nothing; onSuccess reads outputFile and bgMusicFile instead.
                emitter.onNext("");
            }
        }, new SimpleObserver() {
            @Override
            public void onNext(Object value) {
                onSuccess((String) value);
            }

            public void onSuccess(String value) {
                if (PatchProxy.proxy(new Object[]{value}, this, patchRedirect, false, 2421, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (null == view) {
                    return;
                }
                view.hideLoading();
                // Reports failure when there is no video, or when music was expected but the mixed
                // file is empty.
                if (RecordFiles.isEmptyFile(outputFile)) {
                    ToastUtils.show(R.string.record_mix_video_failure);
                    return;
                }
                if (hasMusic() && RecordFiles.isEmptyFile(bgMusicFile)) {
                    ToastUtils.show(R.string.record_mix_video_failure);
                    return;
                }
                // The two route values exclude each other. With a mixed file that has content,
                // KEY_VIDEO_Draft is null and the mix path is set. Without one, the draft carries
                // outputFile and the mix path stays null.
                String musicBgPath = !RecordFiles.isEmptyFile(bgMusicFile) ? bgMusicFile.getAbsolutePath() : null;
                String videoPath = null;
                if (StringUtils.isEmpty(musicBgPath)) {//没有混合音乐 ，使用原来的录制视频文件
                    videoPath = outputFile.getAbsolutePath();
                }
                navigate(buildEditPostcard().withString("KEY_VIDEO_Draft", videoPath)
                                             .withString("KEY_VIDEO_MIX_MUSIC_BG_PATH", musicBgPath));
            }

            @Override
            public void onError(Throwable e) {
                if (PatchProxy.proxy(new Object[]{e}, this, patchRedirect, false, 2422, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (null != view) {
                    view.hideLoading();
                }
                ToastUtils.show(R.string.record_mix_video_failure);
            }
        });
    }

    public boolean hasMusic() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2392, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // A path alone is not enough: the file it names must also have content according to
        // RecordFiles.isEmptyFile.
        if (StringUtils.isEmpty(musicPath)) {
            return false;
        }
        return !RecordFiles.isEmptyFile(new File(musicPath));
    }

    //------------------- 拍摄控制 逻辑 对焦 start-----------------------
    public void focusAt(float x, float y, int width, int height) {
        if (PatchProxy.proxy(new Object[]{new Float(x), new Float(y), new Integer(width), new Integer(height)}, this, patchRedirect, false, 2393, new Class[]{Float.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null != videoSdk) {
            // Tap coordinates and view size are passed to the SDK unchanged; without a camera the
            // tap is ignored.
            videoSdk.focusByViewPoint(x, y, width, height);
        }
    }
    //-------------------- draft-保存退出设置草稿逻辑开始------------------

    /**
     * 构建草稿
     */
    private RecordDraftBean buildDraft() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2394, new Class[0], RecordDraftBean.class);
        if (result.isSupported) {
            return (RecordDraftBean) result.result;
        }
        RecordDraftBean bean = new RecordDraftBean();
        // The draft pairs the view's progress points with the segment file paths in recording
        // order.
        bean.mProgressPointList = view.getRecordPoints();
        List<String> tempVideos = new ArrayList<>();
        for (RecordSpeedBean recordSpeedBean : speedBeans) {
            tempVideos.add(recordSpeedBean.videoRawRecord.getAbsolutePath());
        }
        bean.mTempVideoList = tempVideos;
        return bean;
    }

    @Override
    public RecordDraftBean apply(Integer integer) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{integer}, this, patchRedirect, false, 2395, new Class[]{Integer.class}, RecordDraftBean.class);
        if (result.isSupported) {
            return (RecordDraftBean) result.result;
        }
        // The Integer argument is ignored; each call builds a new draft from the current state.
        return buildDraft();
    }

    //-------------------- draft end------------------
    //-------------------- jump route start!!!!------------------

    /**
     * 构建编辑视频页面
     *
     * @return {@link Postcard}
     */
    private Postcard buildEditPostcard() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2396, new Class[0], Postcard.class);
        if (result.isSupported) {
            return (Postcard) result.result;
        }
        // The edit route carries the music fields exactly as read from the intent, which may be
        // null. Topic values go through getters that turn null into an empty string, and 1002 is
        // passed as the from-type.
        return Navigator.getInstance().build("/record/contentEdit")
                        .withInt("KEY_FROM_TYPE", 1002)
                        .withString("KEY_MUSIC_ID", musicId)
                        .withString("KEY_MUSIC_PATH", musicPath)
                        .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                        .withString("KEY_MUSIC_NAME", musicName)
                        .withString("topicName", getTopicName())
                        .withString("topicId", getTopicId())
                        .withString("KEY_VIDEO_TAG_ID", videoTagId);
    }

    //-------------------- jump route end!!!!------------------

    /**
     * 页面跳转统一入口
     *
     * @param postcard 需要跳转的页面路由
     */
    public void navigate(Postcard postcard) {
        if (PatchProxy.proxy(new Object[]{postcard}, this, patchRedirect, false, 2397, new Class[]{Postcard.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null postcard is ignored.
        if (null != postcard) {
            postcard.navigation();
        }
    }

    @Override
    public void onCameraPrepared() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2398, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only logged; no state changes here.
        LogUtils.debug(TAG, "onCameraPrepared");
    }

    @Override
    public void onCameraOpenFailed() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2399, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only logged; no state changes here.
        LogUtils.debug(TAG, "onCameraOpenFailed");
    }

    //美妆事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeautyBodyChange(OnBeautyBodyChangeAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, patchRedirect, false, 2400, new Class[]{OnBeautyBodyChangeAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null == action) {
            return;
        }
        // Events carrying this presenter's own key are dropped, so a change it published is not
        // applied a second time.
        if (action.getTagId() == getPresenterKey()) {//产生事件的即是自身，则不再执行更新逻辑
            return;
        }
        if (action.getType() == "TYPE_CHANGE") {
            // The action data must be a BeautyBodyChangeBean; a null bean or a null data item ends
            // handling.
            BeautyBodyChangeBean data = (BeautyBodyChangeBean) action.getData();
            if (data == null || data.data == null) {
                return;
            }
            applyBeautyBody(data);
        } else if (action.getType() == "TYPE_INIT") {
            // Reapplies the whole stored body map through initBeautyBody.
            initBeautyBody();
        }
    }

    //美颜事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeautyFaceChange(OnBeautyFaceChangeAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, patchRedirect, false, 2401, new Class[]{OnBeautyFaceChangeAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null == action) {
            return;
        }
        if (action.getTagId() == getPresenterKey()) {//产生事件的即是自身，则不再执行更新逻辑
            return;
        }
        // data.data must be a BeautyFaceType; it replaces the current type and is pushed to the
        // SDK at once.
        BeautyFaceChangeBean data = (BeautyFaceChangeBean) action.getData();
        if (null == data || null == data.data) {
            return;
        }
        beautyFaceType = (BeautyFaceType) data.data;
        applyBeautyFace();
    }

    //美颜 调参start
    private void applyBeautyFace() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2402, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A new params object is built on each call. effectSdkType is set to 3 every time, and the
        // two levels come from beautyFaceType only when one is known.
        VideoSdkEffect videoSdkEffect = new VideoSdkEffect();
        VideoSdkEffect.ITEffectParams params = videoSdkEffect.new ITEffectParams();
        params.effectSdkType = 3;
        if (beautyFaceType != null) {
            //亮眼
            params.brightLevel = beautyFaceType.brightLevel;
            //美白亮度
            params.beautyLevel = beautyFaceType.beautyLevel;
        }
        Log.i(TAG, "setBeautyFaceSetting params.brightLevel:" + params.brightLevel + " params.beautyLevel:" + params.beautyLevel);
        // Uses videoSdk directly; startCamera calls this right after creating the instance.
        videoSdk.setEffectParams(params);
        // Beauty is enabled on every call, whichever levels were set.
        videoSdk.enableBeauty(true);
    }

    /**
     * 根据美妆Type 调整参数
     *
     * @param bean 美妆类型及其数值
     */
    private void applyBeautyBody(BeautyBodyChangeBean<BeautyBodyType> bean) {
        if (PatchProxy.proxy(new Object[]{bean}, this, patchRedirect, false, 2403, new Class[]{BeautyBodyChangeBean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (null == videoSdk || null == bean || null == bean.data) {
            return;
        }

        // Deformation is switched on or off from the stored config flag each time, before the
        // single value is applied.
        videoSdk.enableFaceDeformation(RecordConfigStore.getInstance().isBeautyBodyEnabled());//开启美妆

        // The leg type takes the raw value through its own setter. Every other type is converted
        // by converTypeValue and applied under its faceType.
        if (BeautyBodyType.TYPE_LEG_F == bean.data) {
            videoSdk.setLongLegsLevel(bean.value);
        } else {
            float converRealValue = BeautyBodyType.converTypeValue(bean.data, bean.value);
            LogUtils.debug(TAG, "onBeautyBodyChange: bean.data:" + bean.data.name() + " value:" + converRealValue);
            videoSdk.setFaceDeformationParams(bean.data.faceType, converRealValue);
        }
    }

    private void initBeautyBody() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2404, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // With body shaping disabled in config, nothing is applied, not even a disable call.
        if (!RecordConfigStore.getInstance().isBeautyBodyEnabled()) {//如果没开启，直接不加载配置，调参数
            return;
        }
        // Also skips when there is no camera or when RecordParams.sBodyTypeMap is empty.
        if (null == videoSdk || !RecordUtils.isMapNotEmpty(RecordParams.sBodyTypeMap)) {
            return;
        }
        videoSdk.enableFaceDeformation(RecordConfigStore.getInstance().isBeautyBodyEnabled());//开启美妆

        // Each stored entry is reapplied, so a rebuilt camera gets all saved body settings; null
        // keys are skipped.
        for (Map.Entry<BeautyBodyType, Float> entry : RecordParams.sBodyTypeMap.entrySet()) {
            BeautyBodyType bodyType = entry.getKey();
            float value = entry.getValue();
            if (null == bodyType) {
                continue;
            }
            if (BeautyBodyType.TYPE_LEG_F == bodyType) {
                videoSdk.setLongLegsLevel(value);//美腿单独走set方法
            } else {
                float converRealValue = BeautyBodyType.converTypeValue(bodyType, value);
                LogUtils.debug(TAG, "initBeautyBodySetting: bodyType: " + bodyType.name() + " value:" + converRealValue);
                videoSdk.setFaceDeformationParams(bodyType.faceType, converRealValue);
            }
        }
    }

    //美妆调参end

    /**
     * 滤镜设置使用
     */
    public void setMagicFilter(IVideoSdkShortVideo.eMagicFilterType magicFilter) {
        if (PatchProxy.proxy(new Object[]{magicFilter}, this, patchRedirect, false, 2405, new Class[]{IVideoSdkShortVideo.eMagicFilterType.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a camera the call returns before storing, so the filter is not remembered and
        // the next startCamera reapplies the previous one.
        if (null == videoSdk) {
            return;
        }
        this.magicFilter = magicFilter;
        LogUtils.debug(TAG, "setMagicFilter");
        videoSdk.setMagicFilter(magicFilter);
    }

    public String getTopicId() {
        // Null topics become "" for navigation and analytics.
        return topicId == null ? "" : topicId;
    }

    public String getTopicName() {
        return topicName == null ? "" : topicName;
    }

    public void startPublish(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 2406, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // The upload page receives the same music, tag and topic values plus recordSameStyle.
        NavRouter.goUploadVideoPage(activity, musicId, musicPath, musicCoverUrl, musicName, videoTagId,
                getTopicName(), getTopicId(), recordSameStyle);
    }

    public void startEdit(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 2407, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // The slide page gets the music, tag and topic values but not recordSameStyle.
        NavRouter.goSlidePage(activity, musicId, musicPath, musicCoverUrl, musicName, videoTagId, getTopicId(),
                getTopicName());
    }

    //---------------------埋点start --------------------

    /**
     * 闪光灯是否开启
     */
    public void putLightOpen(ProxyProvider provider) {
        if (PatchProxy.proxy(new Object[]{provider}, this, patchRedirect, false, 2409, new Class[]{ProxyProvider.class}, Void.TYPE).isSupported) {
            return;
        }
        // Records the last flash state read from the SDK under is_record_light_open in the
        // provider's event parameters.
        RecordUtils.getEventParams(provider).put("is_record_light_open", flashOn);
    }

    /**
     * 录制视频时长
     */
    public void putRecordDuration(ProxyProvider provider, int duration) {
        if (PatchProxy.proxy(new Object[]{provider, new Integer(duration)}, this, patchRedirect, false, 2408, new Class[]{ProxyProvider.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        RecordUtils.getEventParams(provider).put("record_video_duration", duration);
    }

    /**
     * 速度调节是否开启
     */
    public void putSpeedChange(ProxyProvider provider, boolean isOpen) {
        if (PatchProxy.proxy(new Object[]{provider, new Byte(isOpen ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2410, new Class[]{ProxyProvider.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        RecordUtils.getEventParams(provider).put("is_record_speed_change_open", isOpen);
    }

    /**
     * 切换摄像头方向并记录
     */
    public void toggleCameraDirection(ProxyProvider provider) {
        if (PatchProxy.proxy(new Object[]{provider}, this, patchRedirect, false, 2411, new Class[]{ProxyProvider.class}, Void.TYPE).isSupported) {
            return;
        }
        Map<String, Object> map = RecordUtils.getEventParams(provider);
        // Flips the stored facing between 0 and 1 and records the new value. Only the field and
        // the event map change here; the camera is switched through switchCamera.
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        map.put("record_camera_direction", cameraFacing);
    }
    //-------------------------埋点end---------------

    /**
     * 读取指定音乐信息
     *
     * @param intent 页面传递的参数 KEY_MUSIC_PATH | KEY_MUSIC_ID | KEY_MUSIC_COVER_URL | KEY_MUSIC_NAME
     */
    public void readMusicFromIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 2412, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // All four values are overwritten, so a missing extra turns an earlier value into null.
        musicPath = intent.getStringExtra("KEY_MUSIC_PATH");
        musicId = intent.getStringExtra("KEY_MUSIC_ID");
        musicCoverUrl = intent.getStringExtra("KEY_MUSIC_COVER_URL");
        musicName = intent.getStringExtra("KEY_MUSIC_NAME");
        // The title is pushed only when a view is attached.
        if (isViewAttached()) {
            view.setBgmTitle(musicName);
        }
        LogUtils.debug(TAG, "mMusicPath:" + musicPath + " mMusicId:" + musicId + " mMusicCoverUrl:" + musicCoverUrl);
    }

    /**
     * 录制页面相机异常尝试修复
     */
    private void recoverFromCameraError() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2413, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Exceptions thrown while showing the dialog are printed and swallowed, so onResume
            // still reaches its music check.
            if (isViewAttached()) {
                view.showCameraOpenFailDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoEvent(int event) {}
}
