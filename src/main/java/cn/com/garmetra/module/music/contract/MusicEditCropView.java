/*
 * Lets the cropping presenter draw the waveform, read the launch arguments and show the crop
 * length and playback cursor.
 */
package cn.com.garmetra.module.music.contract;

import android.os.Bundle;

import cn.com.garmetra.lib.ui.anim.view.music.CutMusicItem;

import com.sn.lib.mvp.MvpView;

import java.util.List;

/**音乐截取
 */
public interface MusicEditCropView extends MvpView {

    /**
     * 展示波形图
     */
    void showWaveform(List<CutMusicItem> list, int totalDuration, int pixel);


  Bundle getBundle();

  void setDurationText(String durationText);

  /**
   * progress is (position - crop start) / (crop end - crop start), so it runs from 0 to 1 inside
   * the selection.
   */
  void setCursorProgress(float progress);
}
