/*
 * Drives the music crop screen. parseArguments reads the file path and duration from the view's
 * Bundle and starts playback. The player's onPrepared callback then takes the real duration,
 * computes the crop limits and gives the view a waveform. The view reports handle moves through
 * setCropPercent and cursor drags through seekToPercent, both as fractions of totalDuration, while
 * onProgress keeps playback looping inside [cropStartDuration, cropEndDuration). attachView must
 * run before parseArguments, because it fetches the play service.
 */
package cn.com.garmetra.module.music.presenter;

import android.os.Bundle;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.base.stub.NoOpListener;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicItem;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicRecycleView;
import cn.com.garmetra.lib.ui.widget.VideoCropView;
import cn.com.garmetra.module.music.contract.MusicEditCropView;
import cn.com.garmetra.module.music.utils.TimeoutConfig;

import com.sn.lib.utils.LogUtils;

import java.util.List;

/**音乐剪切
 */
public class MusicEditCropPresenter extends BaseBiuBiuPresenter<MusicEditCropView> {
  private IMusicPlayService musicPlayService;
  /**
   * 最大的裁剪时长
   */
  private int maxDuration = 40000;

  /**
   * 最小的裁剪时长
   */
  public float minCropRatio;

  /**最大可用时长
   */
  public float maxCropRatio;

  /**
   * Counts reopens after type-1 media errors; it is never reset, so at most three retries happen
   * over the presenter's life.
   */
  private int retryCount = 0;

  public int totalDuration;

  /**
   * A 15-second default, replaced when computeCropRanges runs and again on each setCropPercent.
   */
  public int cropEndDuration = 15 * 1000;

  public int cropStartDuration;

  public float startPercent;

  /**
   * computeCropRanges sets this as a fraction of maxDuration; setCropPercent overwrites it with a
   * fraction of totalDuration.
   */
  public float endPercent;

  public int minSeconds;

  public int maxSeconds;

  /**
   * Set in computeCropRanges and passed as the strip size to both the waveform items and the view.
   */
  private int pixelWidth;

  private String musicOriginPath;

  /**
   * When false, onProgress still loops playback but stops moving the view's cursor.
   */
  private boolean progressEnabled = true;

  @Override
  public void attachView(MusicEditCropView musicCropView) {
    super.attachView(musicCropView);
    musicPlayService = getService(IMusicPlayService.class);
  }

  @Override
  public boolean useEventBus() {
    return true;
  }

  /**
   * 解析传递过来的值
   */
  public void parseArguments() {
    Bundle bundle = view.getBundle();
    // With no Bundle nothing is opened, so the player never starts.
    if (null != bundle) {
      musicOriginPath = bundle.getString("musicOriginPath");
      totalDuration = bundle.getInt("musicTotalDuration");
      openMusic();
    }
  }

  private void openMusic() {
    musicPlayService.setPlayerListener(new NoOpListener() {

      @Override
      public void onProgress(int current) {
        // Keeps playback inside the selection: at or past the end, or before the start, it jumps
        // back to the start.
        if (current >= cropEndDuration || current < cropStartDuration) {
          musicPlayService.seekTo(cropStartDuration);
        }
        // For example, start 5000, end 20000 and current 12500 give 7500 / 15000 = 0.5.
        float percent = (current - 1.0f * cropStartDuration) / (cropEndDuration - cropStartDuration);
        if (progressEnabled) {
          view.setCursorProgress(percent);
        }
      }

      @Override
      public void onPrepared() {
        // The player's duration replaces the Bundle value. computeCropRanges must run first,
        // because loadWaveform uses the maxDuration and pixelWidth it sets.
        totalDuration = musicPlayService.getDuration();
        computeCropRanges();
        loadWaveform();
      }

      @Override public void onComplete() {
        musicPlayService.seekTo(cropStartDuration);
      }

      @Override
      public void onError(Throwable e) {
        LogUtils.debug("MusicEditCropPresenter", "onErrorOpen:" + e.getMessage());
      }

      @Override
      public void onMediaError(int errType, int errCode) {
        // 错误类型为1时最多重试三次
        if (errType == 1 && retryCount < 3) {
          retryCount++;
          // Registers the listener again and calls playMusic again on the same path.
          openMusic();
        }
      }
    });
    musicPlayService.playMusic(musicOriginPath, true);
  }

  /**
   * 计算裁剪范围
   */
  private void computeCropRanges() {
    LogUtils.debug("MusicEditCropPresenter", " mAllDuration:" + totalDuration);
    // For long tracks the strip spans a fixed 40000 ms, the default selection is 15000 ms, and the
    // length limits come from TimeoutConfig.
    if (totalDuration > 40000) {
      LogUtils.debug("MusicEditCropPresenter", ">40");
      maxDuration = 40000;
      endPercent = 15000.0f / maxDuration;
      minCropRatio = TimeoutConfig.shortTimeoutMillis * 1.0f / maxDuration;
      maxCropRatio = TimeoutConfig.longTimeoutMillis * 1.0f / maxDuration;
      minSeconds = TimeoutConfig.shortTimeoutMillis / 1000;
      maxSeconds = TimeoutConfig.longTimeoutMillis / 1000;
    } else if (totalDuration <= 40000
        && totalDuration > TimeoutConfig.longTimeoutMillis) {
      LogUtils.debug("MusicEditCropPresenter", "30--40");
      maxDuration = totalDuration;
      // Seconds come from integer division, so 20500 ms gives 15 / 20 = 0.75.
      endPercent = 15.0f / (maxDuration / 1000);
      minCropRatio = (float) (TimeoutConfig.shortTimeoutMillis / 1000) * 1.0f / (maxDuration / 1000);
      maxCropRatio = (float) (TimeoutConfig.longTimeoutMillis / 1000) * 1.0f / (maxDuration / 1000);
      minSeconds = TimeoutConfig.shortTimeoutMillis / 1000;
      maxSeconds = TimeoutConfig.longTimeoutMillis / 1000;
    } else if (totalDuration <= TimeoutConfig.longTimeoutMillis && totalDuration > 15000) {
      LogUtils.debug("MusicEditCropPresenter", "15--30");
      maxDuration = totalDuration;
      endPercent = 15.0f / (maxDuration / 1000);
      minCropRatio = (float) (TimeoutConfig.shortTimeoutMillis / 1000) * 1.0f / (maxDuration / 1000);
      // A track no longer than longTimeoutMillis can be selected whole, so the upper ratio is 1.
      maxCropRatio = 1.0f;
      minSeconds = TimeoutConfig.shortTimeoutMillis / 1000;
      maxSeconds = totalDuration / 1000;
    } else if (totalDuration <= 15000 && totalDuration > TimeoutConfig.shortTimeoutMillis) {
      LogUtils.debug("MusicEditCropPresenter", "5--15");
      maxDuration = totalDuration;
      endPercent = 1.0f;
      minCropRatio = (float) (TimeoutConfig.shortTimeoutMillis / 1000) * 1.0f / (maxDuration / 1000);
      maxCropRatio = 1.0f;
      minSeconds = TimeoutConfig.shortTimeoutMillis / 1000;
      maxSeconds = (int) (totalDuration * maxCropRatio) / 1000;
    } else if (totalDuration <= TimeoutConfig.shortTimeoutMillis) {
      LogUtils.debug("MusicEditCropPresenter", "<5");
      maxDuration = totalDuration;
      endPercent = 1.0f;
      // A track no longer than shortTimeoutMillis has no minimum length, and the default selection
      // is the whole track.
      minCropRatio = 0f;
      maxCropRatio = 1.0f;
      minSeconds = 0;
      maxSeconds = totalDuration / 1000;
    }
    // For example, 60000 ms gives 0.375 * 40000 = 15000, and 20500 ms gives (int)(0.75 * 20500) =
    // 15375.
    cropEndDuration = (int) (endPercent * maxDuration);
    view.setDurationText(String.valueOf(cropEndDuration));
    // Scales maxDuration by screenWidth / (screenWidth - 2 * handleWidth); a width of 1000 with
    // handles of 50 gives 1000 * 40000 / 900 = 44444.
    pixelWidth = AppConfig.screenWidth * maxDuration / (AppConfig.screenWidth - 2 * VideoCropView.handleWidth);
  }

  private void loadWaveform() {
    // 两侧裁剪手柄所占宽度对应的时长
    int handleDuration = maxDuration / AppConfig.screenWidth * (2 * VideoCropView.handleWidth);
    // The items span the whole track plus the handle time computed above. maxDuration /
    // screenWidth is truncated before scaling, so 40000 / 1000 * (2 * 50) = 4000 ms.
    List<CutMusicItem> list = CutMusicRecycleView.createItems(pixelWidth, totalDuration + handleDuration);
    view.showWaveform(list, totalDuration, pixelWidth);
  }

  public void setCropPercent(float startPercent, float endPercent) {
    this.startPercent = startPercent;
    this.endPercent = endPercent;
    LogUtils.debug("MusicEditCropPresenter", "mStartPercent:" + this.startPercent + "mEntPercent:" + this.endPercent);
    // For example, 0.25 and 0.75 of 60000 ms give 15000 and 45000, shown as 45 - 15 = "30"; each
    // end is truncated to whole seconds before subtracting.
    cropStartDuration = (int) (startPercent * totalDuration);
    cropEndDuration = (int) (endPercent * totalDuration);
    String duration = String.valueOf(cropEndDuration / 1000 - cropStartDuration / 1000);
    view.setDurationText(duration);
    LogUtils.debug("MusicEditCropPresenter", "mCropStartDuration:" + cropStartDuration + " mCropEndDuration:" + this.cropEndDuration);
    // Restarts playback at the new start, so the onProgress loop plays the new selection from its
    // beginning.
    musicPlayService.seekTo(cropStartDuration);
  }

  public void seekToPercent(float progress) {
    // For example, 0.5 of 60000 ms seeks to 30000; the position is not clamped here, and
    // onProgress pulls it back if it falls outside the selection.
    int cursorPlayDuration = (int) (progress * totalDuration);
    LogUtils.debug("MusicEditCropPresenter", "mCursorPlayDuration:" + cursorPlayDuration);
    musicPlayService.seekTo(cursorPlayDuration);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the player when the screen is destroyed.
    musicPlayService.onRelease();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pauses playback with the screen; onResume resumes it.
    musicPlayService.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    musicPlayService.resume();
  }

  public void setProgressEnabled(boolean enabled) {
    progressEnabled = enabled;
  }
}
