/*
 * Drives trimming of a recorded video: it plays the source in a loop bounded by the chosen crop
 * window, builds thumbnails for the trim bar and produces the file handed on to content editing.
 * initFromIntent needs the view and playService from attachView. Once the player reports onOpened,
 * the total duration fixes the first crop window and the first thumbnail pass starts. setCropRange
 * moves the window. startCrop stops playback and thumbnails, then crops, optionally transcodes and
 * optionally mixes music on the io thread, and sends a status code to the main thread, which
 * either navigates or shows a toast.
 */
package cn.com.garmetra.module.record.presenter;

import android.app.Activity;
import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.configcenter.manager.CloudTransConfigManager;
import cn.com.garmetra.lib.base.stub.NoOpCallback;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IVideoPlayService;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.CameraView;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.common.lib.rx.observer.BaseObserver;
import com.sina.sinavideo.ProgressInfoCallback;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class VideoEditPresenter extends BaseBiuBiuPresenter<CameraView> implements
        ProgressInfoCallback {
    private static final String TAG = "VideoEditPresenter";
    public String musicId;
    public String musicPath;
    public String musicCoverUrl;
    public String musicName;
    private String rawVoicePath;
    public double fps;
    public String recordSameStyle;
    /**
     * Bounds in milliseconds, 4000 and 15000; limitDuration and minRatio copy them when each
     * presenter is created, so later changes only reach presenters created afterwards.
     */
    public static int minDurationMs = 4 * 1000;
    public static int maxDurationMs = 15 * 1000;

    private boolean useHardwareTranscode;

    /**
     * Crop window as fractions of totalDuration; startCrop computes its cut times from these
     * ratios, not from the millisecond fields below.
     */
    private float cropStartRatio;
    private float cropEndRatio;
    private int limitDuration = maxDurationMs;
    /**
     * Shortest allowed crop as a fraction of the limit: 4000 / 15000 ≈ 0.267, passed to the view
     * in setCropDurations.
     */
    private float minRatio = minDurationMs * 1f / maxDurationMs;
    /**
     * Crop window in milliseconds, used to loop playback and for the seconds label.
     */
    private int cropStartDuration;
    private int cropEndDuration;
    private int totalDuration;
    private String videoPath;
    private String mixVideoPath;
    private String tagId;
    private IVideoPlayService playService;
    private File workFile;
    private File cropFile;

    private File mixFile;
    /**
     * Reset to false by each generateClip call and set to true when thumbnail creation reports
     * cancellation.
     */
    private boolean mixFinished;

    @Override
    public void attachView(CameraView view) {
        // The service is looked up before the view is attached, so both are ready for
        // initFromIntent.
        playService = getService(IVideoPlayService.class);
        super.attachView(view);
    }

    public void initFromIntent() {
        useHardwareTranscode = CloudTransConfigManager.getInstance().isUseHardwareTransCode();
        // 7f / (15000 / 1000) = 7f / 15 ≈ 0.467; the division inside the brackets is integer, so a
        // limit of 15500 would also give 15.
        fps = 7f / (limitDuration / 1000);
        LogUtils.debug(TAG, "mFPS:" + fps);
        LogUtils.debug(TAG, "isUseHardwareTransCode:" + useHardwareTranscode);
        // The source video path arrives under KEY_VIDEO_Draft; the same path is played, cropped
        // and thumbnailed.
        rawVoicePath = view.getIntent().getStringExtra("KEY_VIDEO_Draft");
        tagId = view.getIntent().getStringExtra("KEY_VIDEO_TAG_ID");
        musicPath = view.getIntent().getStringExtra("KEY_MUSIC_PATH");
        musicId = view.getIntent().getStringExtra("KEY_MUSIC_ID");
        musicCoverUrl = view.getIntent().getStringExtra("KEY_MUSIC_COVER_URL");
        musicName = view.getIntent().getStringExtra("KEY_MUSIC_NAME");
        recordSameStyle = view.getIntent().getStringExtra("KEY_IS_RECORD_SAME_STYLE");
        LogUtils.debug(TAG, "mVideoRawVoicePath:" + rawVoicePath);

        // Crop durations and thumbnails depend on totalDuration, which is read from
        // playService.getDuration() once the player is prepared.
        playService.initPlayer(view.getContext().getApplicationContext(), new NoOpCallback() {
            @Override
            public void onDurationChanged(int duration) {
                LogUtils.debug(TAG, "onUpdateDuration:" + duration);
            }

            @Override
            public void onOpened() {
                // totalDuration stays 0 until this point, so the crop fields and thumbnails are
                // set up only after the player opens.
                totalDuration = playService.getDuration();
                initCropDuration();
                view.setCropDurations(totalDuration, limitDuration, minRatio);
                // First pass covers the whole video with clearCache true, passing start and end as
                // 0, unlike the ranged pass from onFrameResult.
                generateClip(false, true, 0, 0);
            }

            @Override
            public void onPositionChanged(int newPosition) {
                // Keeps playback inside the window: reaching cropEndDuration jumps back to
                // cropStartDuration, as does reaching the end of the file in onCompletion.
                if (newPosition >= cropEndDuration) {
                    LogUtils.debug(TAG, "i >= mCropEndDuration:");
                    playService.seekTo(cropStartDuration);
                }
            }

            @Override
            public void onCompletion() {
                playService.seekTo(cropStartDuration);
            }
        });

        // Directory handed to createVideoThumbs in generateClip.
        workFile = RecordFiles.getVideoFramesDir();

        // The data source is set after initPlayer, so the callbacks above are registered before
        // the player can open.
        playService.setDataSource(rawVoicePath, view.getSurfaceView());
    }

    /**
     * Starts the window at 0 and caps its end at limitDuration. With the 15000 ms limit, a 20000
     * ms video gets cropEndRatio 0.75 and cropEndDuration 15000. A 10000 ms video gets ratio 1 and
     * end 10000, and the view's crop width ratio is 10000 / 15000 ≈ 0.667.
     */
    private void initCropDuration() {
        cropStartRatio = 0;
        cropStartDuration = 0;
        if (totalDuration > limitDuration) {
            cropEndRatio = limitDuration * 1f / totalDuration;
            cropEndDuration = limitDuration;
        } else {
            cropEndRatio = 1;
            cropEndDuration = totalDuration;
            view.setCropWidthRatio(totalDuration * 1f / limitDuration);
        }
        updateCropLength();
    }

    /**
     * Runs RecordUtils.createVideoThumbs on the io thread and forwards each thumbnail to the view
     * by index while a view is attached. isCreate and clearCache are passed straight through, and
     * start and end bound the range in the units of totalDuration. Errors are only logged.
     */
    public void generateClip(final boolean isCreate, final boolean clearCache, final int start,
            final int end) {
        mixFinished = false;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                RecordUtils.createVideoThumbs(isCreate, clearCache, rawVoicePath, workFile, fps,
                        new RecordUtils.ThumbsCallback() {
                            @Override
                            public void onThumbCreated(String path, int index) {
                                if (isViewAttached()) view.addThumbnail(path, index);
                            }

                            @Override
                            public void onCanceled() {
                                mixFinished = true;
                            }
                        }, start, end);
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>() {
            @Override
            public void onError(Throwable e) {
                LogUtils.error(e);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        playService.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playService.resume();
    }

    @Override
    public void onDestroy() {
        // Unregisters this presenter from the SDK progress callback before the player is released.
        clearProcessCallback();
        playService.releaseResources();
        super.onDestroy();
    }

    /**
     * Ratios from the crop bar become milliseconds by truncation: with totalDuration 20000, ratios
     * 0.1 and 0.6 give 2000 and 12000. Playback then jumps to the new start.
     */
    public void setCropRange(float startRatio, float endRatio) {
        cropStartRatio = startRatio;
        cropEndRatio = endRatio;
        cropStartDuration = (int) (totalDuration * cropStartRatio);
        cropEndDuration = (int) (totalDuration * cropEndRatio);
        Log.e("mCropStartDuration", "mCropStartDuration:" + cropStartDuration);
        Log.e("mCropStartDuration", "mCropEndDuration:" + cropEndDuration);
        updateCropLength();
        playService.seekTo(cropStartDuration);
    }

    private void updateCropLength() {
        // Each end is cut to whole seconds before subtracting: start 1500 and end 9800 give 9 - 1
        // = 8 seconds shown.
        int l = cropEndDuration / 1000 - cropStartDuration / 1000;
        view.showCropSeconds(l);
    }

    public void startCrop() {
        view.showCropLoading();
        playService.pause();
        // Playback is paused and any thumbnail pass is cancelled before the io work starts.
        cancelThumbs();
        // emits 0 on success, -1 if cropping failed, -2 if transcoding failed, -3 if mixing failed
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                cropFile = RecordFiles.getCropRawFile();
                // Cut points are recomputed as longs from the ratios; these locals shadow the int
                // fields of the same name.
                long cropStartDuration = (long) (totalDuration * cropStartRatio);
                long cropEndDuration = (long) (totalDuration * cropEndRatio);
                LogUtils.debug(TAG,
                        "cropStartDuration:" + cropStartDuration + "cropEndDuration:" + cropEndDuration);
                // The third argument is a length, end minus start, not an end time: 2000 and 12000
                // give 10000.
                VideoSdkShortVideo.interceptVod(rawVoicePath, cropStartDuration,
                        (cropEndDuration - cropStartDuration), cropFile.getAbsolutePath());
                // Each step is judged a success by its output file being non-empty.
                if (RecordFiles.isEmptyFile(cropFile)) {
                    LogUtils.log(AppContext.getInstance().getString(R.string.record_video_edit_crop_fail));
                    emitter.onNext(-1);
                } else {
                    videoPath = cropFile.getAbsolutePath();
                    File transFile = RecordFiles.getCropTransFile();
                    // Runs only when the cloud config enables hardware transcoding; otherwise
                    // videoPath stays the cropped file.
                    if (useHardwareTranscode) {
                        long start = System.currentTimeMillis();
                        // The progress callback is registered only around the blocking transcode
                        // call and cleared right after it, so onProcessPercent receives that
                        // call's updates.
                        VideoSdkShortVideo.setProcessPercentCallback(VideoEditPresenter.this);
                        int transResultCode = VideoSdkShortVideo.transCodeBeforeUploadHardware(videoPath,
                                transFile.getAbsolutePath());
                        clearProcessCallback();
                        LogUtils.debug(TAG,
                                "transCodeBeforeUploadHardware spend:" + (System.currentTimeMillis() - start));

                        if (transResultCode != 0) {
                            LogUtils.debug(TAG, "transVideo error:" + transResultCode);
                            LogUtils.log(AppContext.getInstance().getString(R.string.record_video_edit_crop_transcode_fail,
                                    String.valueOf(transResultCode)));
                            emitter.onNext(-2);
                            return;
                        }

                        if (RecordFiles.isEmptyFile(transFile)) {
                            LogUtils.debug(TAG, "transVideo empty");
                            LogUtils.log(AppContext.getInstance().getString(R.string.record_video_edit_crop_transcode_empty));
                            emitter.onNext(-2);
                            return;
                        }
                        videoPath = transFile.getAbsolutePath();
                    }

                    // Without a music path the video is used as is and mixing is skipped.
                    if (RecordFiles.isEmptyPath(musicPath)) {
                        emitter.onNext(0);
                    } else {
                        mixFile = RecordFiles.getCropMixFile();
                        boolean mixResultCode = VideoSdkShortVideo.mixBackgroundMusic(videoPath, musicPath,
                                true, mixFile.getAbsolutePath());
                        // A false result is only logged; whether mixFile is empty below decides
                        // the outcome.
                        if (!mixResultCode) {
                            LogUtils.debug(TAG, "mNativeCropMixVideo error:" + mixResultCode);
                            LogUtils.log(AppContext.getInstance().getString(R.string.record_video_edit_crop_mix_fail));
                        }

                        if (RecordFiles.isEmptyFile(mixFile)) {
                            LogUtils.debug(TAG, "mNativeCropMixVideo empty:");
                            emitter.onNext(-3);
                        } else {
                            mixVideoPath = mixFile.getAbsolutePath();
                            emitter.onNext(0);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object o) {
                Integer cropRes = (Integer) o;
                // If the view is gone by the time the result arrives, nothing further happens.
                if (view == null) {
                    return;
                }
                view.hideCropLoading();
                if (cropRes == 0) {
                    LogUtils.debug(TAG, "finalVideoPath:" + videoPath);
                    LogUtils.debug(TAG, "finalMixVideoPath:" + mixVideoPath);
                    // On success, sends the final video path, the mixed path and the music and tag
                    // fields to the content editing route, started for a result with request code
                    // 100.
                    Navigator.getInstance().build("/record/contentEdit")
                            .withInt("KEY_FROM_TYPE", 1004)
                            .withString("KEY_VIDEO_Draft", videoPath)
                            .withString("KEY_VIDEO_MIX_MUSIC_BG_PATH", mixVideoPath)
                            .withString("KEY_MUSIC_ID", musicId)
                            .withString("KEY_MUSIC_PATH", musicPath)
                            .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                            .withString("KEY_MUSIC_NAME", musicName)
                            .withString("KEY_VIDEO_TAG_ID", tagId)
                            .withString("topicId", view.getTopicId())
                            .withString("topicName", view.getTopicName())
                            .navigation((Activity) view.getContext(), 100);
                } else {
                    LogUtils.debug(TAG, "cropRes:" + cropRes);
                    ToastUtils.show(R.string.record_video_edit_fail);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the loading state is hidden but no message is shown.
                if (isViewAttached()) view.hideCropLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Failures of the SDK cancel are logged and swallowed so startCrop can continue.
     */
    public void cancelThumbs() {
        LogUtils.debug(TAG, "cancelVideoThumbsIfRunning");
        try {
            VideoSdkShortVideo.cancelVideoThumbsFast();
        } catch (Exception e) {
            LogUtils.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Maps a fraction of the video to a start time and rebuilds thumbnails from there to the end
     * without clearing the cache: 0.5 of 20000 gives the range 10000 to 20000.
     */
    public void onFrameResult(float percent) {
        LogUtils.debug(TAG, "dealFrameOnActivityResult");
        int duration = (int) (percent * totalDuration);
        generateClip(true, false, duration, totalDuration);
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public void onProcessPercent(String s, String progressStr) {
        Log.i(TAG, "tag:" + s + "progressStr:" + progressStr);
        // Only transcode progress is shown; the update is posted through the app handler and
        // checked against the view again when it runs.
        if ("transcode".equals(s) || "transcode_local".equals(s)) {
            AppContext.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) view.showMessage(
                            AppContext.getInstance().getString(R.string.record_record_crop_video_trans_mix),
                            String.valueOf(progressStr + "%"));
                }
            });
        }
    }

    /**
     * Any Throwable from the SDK is logged here, so neither teardown nor the crop flow is
     * interrupted.
     */
    private void clearProcessCallback() {
        try {
            VideoSdkShortVideo.setProcessPercentCallback(null);
        } catch (Throwable throwable) {
            LogUtils.error(throwable);
        }
    }
}
