/*
 * Backs a screen for picking a video cover: it extracts thumbnails from a draft video, shows an
 * evenly spaced subset of them, and maps a slider position to a cached frame. Arguments from
 * loadArguments size the frame sampling, and extractFrames fills frameCache through addFrame while
 * the background work runs. getFrameAt reads that cache, and releaseFrames empties and nulls it.
 * All three lock on the presenter, because addFrame writes the cache from the extraction callback.
 * createVideoCover first stops any extraction still running, then builds a GIF at the chosen
 * progress and reports its path or a failure toast to the view.
 */
package cn.com.garmetra.module.record.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.FrameView;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.sina.sinavideo.VideoSdkShortVideo;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CoverEditPresenter extends BaseBiuBiuPresenter<FrameView> {

    private int videoDuration;
    private String draftPath;
    /**
     * Slider position from 0 to 1, last accepted by getFrameAt and read by createVideoCover to
     * pick the cover's start time.
     */
    public float progress;//选中的进度
    private int frameCount;
    /**
     * Step between frame indexes that are shown; keeps the visible strip at about six frames.
     */
    private int frameAddCount;
    private LinkedHashMap<Integer, Bitmap> frameCache;
    /**
     * Next display slot passed to showFrame; reset to 0 on every extraction.
     */
    private int frameCounter;//帧计数器
    /**
     * Last cache index returned by getFrameAt; starts at 0.
     */
    private int lastIndex;//上次显示的帧索引

    @Override
    public void attachView(FrameView pView) {
        super.attachView(pView);
        frameCache = new LinkedHashMap<>();
    }

    public void loadArguments() {
        progress = 0;
        Bundle bundle = mView.getArguments();
        if (bundle != null) {
            draftPath = bundle.getString("KEY_VIDEO_Draft");
            videoDuration = bundle.getInt("KEY_VIDEO_DURATION", 0);
            // Whole seconds times 3 with integer division; 10500 ms gives 10 * 3 = 30 frames, and
            // frameAddCount = max(1, 30 / 6) = 5. Under 1000 ms gives 0, and the max keeps the
            // step at 1 so the modulo in addFrame never divides by zero.
            frameCount = (videoDuration / 1000) * 3;//每秒3帧
            frameAddCount = Math.max(1, frameCount / 6);
            LogUtils.info("CoverEditPresenter", " mVideoDuration:" + videoDuration);
            LogUtils.info("CoverEditPresenter", " mFrameCount:" + frameCount);
            LogUtils.info("CoverEditPresenter", " mFrameAddCount:" + frameAddCount);
            extractFrames();
        }
    }

    /**
     * 提取 帧 并展示
     */
    public void extractFrames() {
        // The complete action stays disabled until extraction ends, on success or error.
        mView.setCompleteEnabled(false);
        frameCounter = 0;
        // Cleared under the same lock addFrame uses to insert, so a late callback never writes
        // while the map is being cleared.
        synchronized (this) {
            frameCache.clear();
        }
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Runs synchronously inside subscribe; each thumbnail is handed to addFrame as it
                // is written. The single onNext below only fires once this call returns.
                RecordUtils.createVideoThumbs(false, true,
                        draftPath, RecordFiles.getCoverFramesDir(),
                        3.0, new RecordUtils.ThumbsCallback() {
                            @Override
                            public void onThumbCreated(String thumbPath, int frameIndex) {
                                addFrame(thumbPath, frameIndex);//显示帧
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }, 0, 0);
                // The empty string is a completion signal only; onFramesExtracted does not read
                // its value.
                emitter.onNext("");
            }
        }, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onFramesExtracted((String) o);
            }

            public void onFramesExtracted(String frameFolder) {
                if (isViewAttached()) {
                    mView.setCompleteEnabled(true);
                } else {
                    LogUtils.logError("CoverEditPresenter createFrameForCover onNext mView ==null");
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logThrowable(e);
                if (isViewAttached()) {
                    mView.setCompleteEnabled(true);
                } else {
                    LogUtils.logError("CoverEditPresenter createFrameForCover onError mView ==null");
                }
            }
        });
    }

    /**
     * 获取 指定位置 的封面帧
     */
    public synchronized Bitmap getFrameAt(float progress) {
        if (RecordUtils.isMapEmpty(frameCache)) {
            return null;
        }
        // Scales progress across the cached indexes; with 31 frames and progress 0.5 this gives
        // (int)(30 * 0.5) = 15. The bitmap is looked up by that key, so null comes back if no
        // frame was stored under it.
        int index = (int) ((frameCache.size() - 1) * progress);
        // Null also means "no change" for the caller. Because lastIndex starts at 0, an index of 0
        // before any other index has been returned also yields null.
        if (index == lastIndex) {
            return null;
        }
        this.progress = progress;
        lastIndex = index;
        LogUtils.info("CoverEditPresenter", "index:" + index);
        return frameCache.get(index);
    }

    @Override
    public void onDestroy() {
        releaseFrames();
        super.onDestroy();
    }

    public synchronized void releaseFrames() {
        // Each bitmap is recycled before the map is dropped so its pixel memory is freed at once.
        // A failure on one bitmap is printed and the loop moves on.
        if (!RecordUtils.isMapEmpty(frameCache)) {
            Set<Map.Entry<Integer, Bitmap>> entries = frameCache.entrySet();
            for (Map.Entry<Integer, Bitmap> entry : entries) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    try {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        frameCache.clear();
        // Setting the map to null makes any addFrame still running discard its bitmap instead of
        // filling a released cache.
        frameCache = null;
    }

    /**
     * 创建 封面
     */
    public void createVideoCover() {
        // Stops thumbnail extraction so it does not run at the same time as GIF creation.
        cancelVideoThumbs();
        mView.showCoverLoading();
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                File coverFile = RecordFiles.getCoverGifFile();
                String createPath = coverFile.getAbsolutePath();
                // Start time in whole seconds. Example: 10500 ms at progress 1.0 gives time 10 and
                // videoTime 10.0 (integer seconds). Since 10.5 >= 10, time becomes (int) 9.5 = 9,
                // keeping the start plus 0.5 inside the whole-second length.
                int time = (int) ((videoDuration * progress) / 1000.0f);
                float videoTime = (float) (videoDuration / 1000);
                if (time + 0.5f >= videoTime) {
                    time = (int) (videoTime - 0.5f);
                }
                int mPicsCreated =
                        VideoSdkShortVideo.createGifFilesWithVideoFile(draftPath, time, 0.5f, new String[]
                                {
                                        createPath
                                });
                // A non-zero SDK result is only logged. Success is decided by whether the output
                // file is non-empty.
                if (mPicsCreated != 0) {
                    LogUtils.logMessage(AppContext.getInstance().getString(R.string.record_cover_edit_create_fail, "" + mPicsCreated));
                }
                if (!RecordFiles.isEmptyFile(coverFile)) {
                    emitter.onNext(createPath);
                } else {
                    emitter.onNext("");
                }

            }
        }, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onCoverCreated((String) o);
            }

            public void onCoverCreated(String coverPath) {
                if (mView == null) {
                    LogUtils.logError("CoverEditPresenter createVideoCover onNext mView ==null");
                    return;
                }
                mView.hideCoverLoading();
                if (StringUtils.isEmpty(coverPath)) {
                    ToastUtils.show(R.string.record_create_cover_failure);
                } else {
                    mView.onCoverReady(coverPath);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logThrowable(e);
                if (isViewAttached()) {
                    mView.hideCoverLoading();
                    ToastUtils.show(R.string.record_create_cover_failure);
                } else {
                    LogUtils.logError("CoverEditPresenter createVideoCover onError mView ==null");
                }
            }
        });
    }

    /**
     * 显示 帧
     */
    private void addFrame(final String thumbPath, final int frameIndex) {
        // Decoded at half the screen width, which limits the memory each cached frame uses.
        final Bitmap bitmap = RecordUtils.decodeSampledBitmap(thumbPath, AppConfig.getScreenWidth() / 2);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Inserts under the lock shared with extractFrames and releaseFrames.
            synchronized (this) {
                if (frameCache == null) {
                    return;
                }
                frameCache.put(frameIndex, bitmap);
            }
            // Example: with frameCount 30 and step 5, indexes 0, 5, …, 30 are shown in slots 0, 1,
            // 2, … Every other decoded frame is still cached for getFrameAt.
            boolean isShow = (frameIndex <= frameCount);
            if (isShow && (frameIndex % frameAddCount == 0) && isViewAttached()) {//均匀取约6帧显示
                // The slot is taken before posting so each Runnable keeps its own number.
                int frameCounterTemp = frameCounter++;
                AppContext.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the view may detach or
                        // releaseFrames may recycle the bitmap before the post runs.
                        if (isViewAttached() && !bitmap.isRecycled()) {
                            mView.showFrame(bitmap, frameCounterTemp);
                        }
                    }
                });
            }
        }
    }

    public void cancelVideoThumbs() {
        LogUtils.info("CoverEditPresenter", "cancelVideoThumbsIfRunning");
        // Cancel failures are logged and swallowed, so callers such as createVideoCover always go
        // on.
        try {
            VideoSdkShortVideo.cancelVideoThumbsFast();
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            e.printStackTrace();
        }
    }

}
