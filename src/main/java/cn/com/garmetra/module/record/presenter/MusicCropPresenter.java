/*
 * Drives a music-crop screen: it plays a track through the music play service, loops playback
 * inside a chosen range, and reports progress within that range. loadArguments reads the track
 * path, the starting range and the time one screen width covers, then opens the track. When the
 * player is prepared, the duration it reports is used to build the scrollable strip. setPlayRange
 * turns slider fractions into milliseconds, restarts playback at the new start and shows that
 * start time as the label.
 */
package cn.com.garmetra.module.record.presenter;

import android.os.Bundle;
import android.util.Log;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.stub.NoOpListener;
import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicItem;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicRecycleView;
import cn.com.garmetra.module.record.contract.MusicView;

import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.TimeUtils;

import java.util.List;

public class MusicCropPresenter extends BaseBiuBiuPresenter<MusicView> {

    private IMusicPlayService musicPlayService;
    private int retryCount = 0;
    private String musicPath;

    /*音频片段起始位置 毫秒*/
    public int cropStartDuration;
    /*音频片段结束位置 毫秒*/
    public int cropEndDuration;
    //每屏的时间
    private int eachScreenDuration;
    //音频总时长
    public int musicDuration;

    @Override
    public void attachView(MusicView pView) {
        super.attachView(pView);
        musicPlayService = getService(IMusicPlayService.class);
    }

    public void loadArguments() {
        Bundle bundle = mView.getArguments();
        if (bundle != null) {
            musicPath = bundle.getString("KEY_MUSIC_PATH");
            cropStartDuration = bundle.getInt("KEY_MUSIC_CROP_STRAT_DURATION");
            cropEndDuration = bundle.getInt("KEY_MUSIC_CROP_END_DURATION");
            eachScreenDuration = bundle.getInt("KEY_MUSIC_EACH_SCREEN_DURATION");
            Log.i("MusicCropPresenter", " mEachScreenDuration:" + eachScreenDuration);
            mView.setMusicName("00:00");
            openMusic();
        }
    }

    /**
     * The listener is set before playMusic so that onPrepared and progress events are not missed.
     */
    private void openMusic() {
        musicPlayService.setPlayerListener(new NoOpListener() {
            @Override
            public void onPrepared() {
                musicDuration = musicPlayService.getDuration();
                Log.i("MusicCropPresenter", " mMusicDuration:" + musicDuration);
                updateCutList();
            }

            @Override
            public void onProgress(int currentDuration) {
                // Keeps playback looping inside the range by jumping back to the start whenever
                // the position leaves [start, end).
                if (currentDuration >= cropEndDuration || currentDuration < cropStartDuration) {
                    musicPlayService.seekTo(cropStartDuration);
                }
                // Position as a fraction of the range; start 2000, end 12000 and current 7000 give
                // 5000 / 10000 = 0.5.
                float percent = (currentDuration - cropStartDuration * 1.0f) / (cropEndDuration - cropStartDuration);
                mView.setProgress(percent);
            }

            @Override
            public void onComplete() {
                musicPlayService.seekTo(cropStartDuration);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.i("MusicCropPresenter", "onErrorOpen:" + throwable.getMessage());
            }

            @Override
            public void onMediaError(int state, int value) {
                // Reopens only for state 1. retryCount is never reset, so the track is reopened at
                // most three times for the life of the presenter.
                if (state == 1 && retryCount < 3) {
                    retryCount++;
                    openMusic();
                }
            }
        });
        musicPlayService.playMusic(musicPath, true);
    }

    /**
     * 更新背景list
     */
    private void updateCutList() {
        LogUtils.info("MusicCropPresenter", " mMusicDuration:" + musicDuration + " mEachScreenDuration:" + eachScreenDuration);
        List<CutMusicItem> cutMusicItems = CutMusicRecycleView.createItems(eachScreenDuration, musicDuration);
        mView.showMusicList(cutMusicItems, musicDuration, eachScreenDuration);
    }

    public int getCropStartDuration() {
        return cropStartDuration;
    }

    public int getCropEndDuration() {
        return cropEndDuration;
    }

    /**
     * 设置播放范围
     */
    public void setPlayRange(float startProgress, float endProgress) {
        // Fractions are applied to the prepared duration; 180000 ms with 0.1 and 0.25 gives 18000
        // and 45000. This relies on onPrepared having set musicDuration, or both values stay 0.
        cropStartDuration = (int) (musicDuration * startProgress);
        cropEndDuration = (int) (musicDuration * endProgress);
        Log.i("MusicCropPresenter", " mEndPlayDuration:" + cropEndDuration);
        Log.i("MusicCropPresenter", " mStartPlayDuration:" + cropStartDuration);
        musicPlayService.seekTo(cropStartDuration);
        String timeFormat = TimeUtils.formatTime(cropStartDuration);
        mView.setMusicName(timeFormat);
        Log.i("MusicCropPresenter", "startProgress:" + startProgress);
        Log.i("MusicCropPresenter", "endProgress:" + endProgress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback follows the screen lifecycle: paused here and resumed in onResume.
        musicPlayService.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        musicPlayService.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
