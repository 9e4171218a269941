/*
 * Shows a music waveform under a draggable crop frame so the user can choose where the clip starts
 * and ends. The presenter reads the fragment arguments and then calls back with waveform items,
 * duration text and cursor progress. Waveform scrolling reports progress to the presenter, and
 * frame drags update the waveform's crop range, pause progress while the cursor is held, and seek
 * when it is released. The frame is sized and given its limits only in a posted runnable, after
 * the waveform has a height. The chosen range and the save-locally flag are read out through
 * getPublishBean.
 */
package cn.com.garmetra.module.music.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicItem;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicRecycleView;
import cn.com.garmetra.lib.ui.widget.VideoCropView;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.bean.MusicCropPublishBean;
import cn.com.garmetra.module.music.contract.MusicEditCropView;
import cn.com.garmetra.module.music.presenter.MusicEditCropPresenter;
import cn.com.garmetra.module.music.utils.TimeoutConfig;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

@Route(path = "/music/crop.pg")
public class MusicEditCropFragment extends BaseBiuBiuFragment<MusicEditCropPresenter> implements View.OnClickListener, MusicEditCropView {

  private CutMusicRecycleView cutMusicRecycleView;
  private SNTextView cropTimeView;
  private SNTextView saveButton;
  private VideoCropView videoCropView;

  private FragmentActivity hostActivity;

  /**
   * Flipped by the save button; it starts false and is copied into the publish bean.
   */
  private boolean saveToLocal = false;

  @Override
  public MusicEditCropPresenter createPresenter() {
    return new MusicEditCropPresenter();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_music_edit_crop;
  }

  @Override
  public void initView(View v) {
    cutMusicRecycleView = v.findViewById(R.id.rl_item_music_edit_crop_recycler);
    cropTimeView = v.findViewById(R.id.tv_music_edit_crop_time);
    saveButton = v.findViewById(R.id.tv_music_edit_save);
    videoCropView = v.findViewById(R.id.cv_music_edit_crop_view);
    saveButton.setOnClickListener(this);
    // Runs after every view is bound, because the presenter's callbacks write to these views.
    presenter.parseArguments();
  }

  @Override
  public void setDurationText(String duration) {
    showCropTime(duration);
  }

  @Override
  public Bundle getBundle() {
    return getArguments();
  }

  @Override
  public void setCursorProgress(float progress) {
    cutMusicRecycleView.setProgress(progress);
    videoCropView.setCursorProgress(progress);
  }

  @Override
  public void showWaveform(List<CutMusicItem> items, int maxWidth, int itemWidth) {
    hostActivity = getActivity();
    cutMusicRecycleView.setDataAndItemWidth(maxWidth, itemWidth);
    cutMusicRecycleView.setPaddingWidth(VideoCropView.handleWidth);
    cutMusicRecycleView.setItems(items, R.layout.item_music_music_crop);
    cutMusicRecycleView.setScrollChangedListener(new CutMusicRecycleView.ScrollChangedListener() {
      @Override
      public void onProgressChanged(float progress, float curFrame) {
        presenter.setCropPercent(progress, curFrame);
      }

      @Override
      public void onCropChanged(int startX, int endX) {
      }
    });
    setupCropView();
  }

  public MusicCropPublishBean getPublishBean() {
    // Start and end are read from the presenter's fields at call time, so the bean holds whatever
    // range the presenter last stored.
    return new MusicCropPublishBean(presenter.cropStartDuration, presenter.cropEndDuration, saveToLocal);
  }

  public void showCropTime(String chosenLength) {
    cropTimeView.setText(getString(R.string.music_edit_crop_music_time, chosenLength));
  }

  public void setupCropView() {
    videoCropView.setOnDragListener(new VideoCropView.DragListener() {
      @Override
      public void onCursorMoved() {
      }

      @Override
      public void onHandleReleased() {
        // The waveform's crop range is recomputed only when a handle is let go; while a handle
        // moves, onHandleMoved only resets adapter states.
        refreshCropRegion();
      }

      @Override
      public void onMinDisReached() {
        // The toast shows only when the minimum equals the short timeout in whole seconds; because
        // of integer division, 2500 ms would compare against 2.
        if (presenter.minSeconds == TimeoutConfig.shortTimeoutMillis / 1000) {
          ToastUtils.show(getString(R.string.music_edit_music_min_duration, String.valueOf(presenter.minSeconds)));
        }
      }

      @Override
      public void onMaxDisReached() {
        // This check is greater-or-equal, so any maximum at or above the long timeout in whole
        // seconds shows the toast.
        if (presenter.maxSeconds >= TimeoutConfig.longTimeoutMillis / 1000) {
          ToastUtils.show(getString(R.string.music_edit_music_max_duration, String.valueOf(presenter.maxSeconds)));
        }
      }

      @Override
      public void onHandleMoved() {
        cutMusicRecycleView.resetAdapterStates();
      }

      @Override
      public void onCursorPressed() {
        // Turns off presenter progress while the cursor is held; onCursorReleased turns it back
        // on.
        presenter.setProgressEnabled(false);
      }

      @Override
      public void onCursorReleased() {
        presenter.setProgressEnabled(true);
        // The waveform list turns the cursor's x distance into a progress value, and the presenter
        // seeks to that percent.
        float cursorProgress = cutMusicRecycleView.getProgressAt(videoCropView.getCursorDisX());
        presenter.seekToPercent(cursorProgress);
      }
    });

      // Size the crop frame once the waveform list has been laid out
      videoCropView.post(new Runnable() {
        @Override
        public void run() {
          RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoCropView.getLayoutParams();
          // The frame spans the list plus two bars and two extensions: for example, a 100 px list
          // with a bar of 4 and extHeight of 10 gives 100 + 8 + 20 = 128.
          lp.height = (int) (cutMusicRecycleView.getHeight() + VideoCropView.barThickness * 2 + 2.0f * videoCropView.extHeight);
          videoCropView.setLayoutParams(lp);
          // The end position and the min and max span ratios come from the presenter, which has
          // them by the time it calls showWaveform.
          videoCropView.setDisEndX(presenter.endPercent);
          videoCropView.setMinTwoLineDisPer(presenter.minCropRatio);
          videoCropView.setMaxTwoLineDisPer(presenter.maxCropRatio);
          // Applies the first crop range to the waveform once the frame has its limits.
          refreshCropRegion();
        }
      });
  }

  private void refreshCropRegion() {
    LogUtils.log("MusicEditCropFragment", "onChangeCropRegion");
    cutMusicRecycleView.setCropRange(videoCropView.getCropStartX(), videoCropView.getCropEndX());
    cutMusicRecycleView.updateCropProgress();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_music_edit_save) {
      // Each tap flips the flag and swaps the icon; setCompoundDrawables draws nothing without
      // bounds, so the bounds are set from the drawable's intrinsic size.
      saveToLocal = !saveToLocal;
      Drawable saveIcon = saveToLocal ? getResources().getDrawable(R.drawable.icon_music_edit_save_video_local) : getResources().getDrawable(R.drawable.icon_music_edit_unsave_video_local);
      saveIcon.setBounds(0, 0, saveIcon.getIntrinsicWidth(), saveIcon.getIntrinsicHeight());
      saveButton.setCompoundDrawables(saveIcon, null, null, null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void initData(Intent intent) {

  }

  @Override
  public String getPageName() {
    return null;
  }

  @Override
  public boolean shouldBindEvents() {
    return false;
  }

  @Override
  public MvpView getMvpView() {
    return this;
  }

}
