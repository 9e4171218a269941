/*
 * Shows a trimming screen for a video as the view side of a presenter from createPresenter. That
 * presenter starts from the intent only once initView has wired the playback surface, the crop
 * handle view and the frame strip. It pushes results back through the CameraView callbacks:
 * durations, thumbnails, crop seconds, strip width and loading state. Handle drags come in through
 * the DragListener callbacks and are forwarded to it as start and end values. The next-step button
 * starts cropping, and back cancels thumbnail work before finishing.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.ui.widget.VideoCropView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.CameraView;
import cn.com.garmetra.module.record.presenter.VideoEditPresenter;
import cn.com.garmetra.module.record.widget.VideoCropRecycler;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.view.SNTextView;

@Route(path = "/record/videoEdit")
public class VideoEditActivity extends BaseBiuBiuActivity implements
    VideoCropView.DragListener, CameraView, VideoCropRecycler.OnCropVideoListener {

  private SurfaceView surfaceView;
  private VideoCropRecycler cropRecycler;
  private VideoCropView cropView;
  private SNTextView durationView;
  private String topicId;
  private String topicName;

  @Override
  public void onCreate(@Nullable Bundle saveInstanceState) {
    // Applied ahead of super.onCreate so the window is already full screen when the base
    // activity's creation runs.
    ScreenUtils.setFullScreen(this);
    super.onCreate(saveInstanceState);
  }

  /**
   * Returns a new presenter on every call; createPresenter delegates here, so calling this
   * elsewhere yields a separate instance.
   */
  public VideoEditPresenter getPresenter() {
    return new VideoEditPresenter();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_record_video_edit;
  }

  @Override
  public void initView(View rootView) {
    surfaceView = rootView.findViewById(R.id.sv_record_play);
    cropView = rootView.findViewById(R.id.video_crop_view);
    durationView = rootView.findViewById(R.id.tv_record_crop_video_dur);

    // Handle drags are reported back to this activity through onCropChanged and onHandleReleased.
    cropView.setOnDragListener(this);
    // The presenter is started from the intent only after these fields are assigned and wired,
    // because its callbacks such as setCropDurations and setCropWidthRatio dereference cropView and
    // cropRecycler.
    cropRecycler = rootView.findViewById(R.id.rv_record_frame);
    cropRecycler.setVideoCropView(cropView);
    cropRecycler.setOnCropVideoListener(this);
    ((VideoEditPresenter) presenter).initFromIntent();
  }

    @Override
    public void initToolbar(Toolbar toolbar, TextView toolbarTitleTv, TextView toolbarOptionTv) {
        // 重置TopMargin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // Moves the toolbar 30dp down from the top of its RelativeLayout parent, and the next line
        // makes it transparent.
        lp.topMargin = DisplayUtils.dp2px(30.0F);
        toolbar.setBackgroundResource(R.color.transparent);

        toolbar.setNavigationIcon(R.drawable.record_icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbarOptionTv.setVisibility(View.VISIBLE);
        toolbarOptionTv.setText(R.string.record_next_step);
        // Clicks go to this activity; onBaseClick starts cropping only for a view whose id is
        // tv_right_btn.
        toolbarOptionTv.setOnClickListener(this);
    }

  @Override
  public void parseIntent(@Nullable Intent data) {
    if (data != null) {
      // Missing extras leave these null; getTopicId and getTopicName turn null into an empty
      // string for callers.
      topicId = data.getStringExtra("topicId");
      topicName = data.getStringExtra("topicName");
    }
  }

  @Override
  public void onBaseClick(View view) {
    if (view.getId() == R.id.tv_right_btn) {
      ((VideoEditPresenter) presenter).startCrop();
    }
  }

  @Override
  public SurfaceView getSurfaceView() {
    return surfaceView;
  }

  @Override
  public void setCropDurations(int totalDuration, int limitDuration, float minTwoLineDisPer) {
    // minTwoLineDisPer goes to the handle view while both durations go to the frame strip, so
    // duration setup is split across the two linked widgets.
    cropView.setMinTwoLineDisPer(minTwoLineDisPer);
    cropRecycler.setVideoDuration(totalDuration, limitDuration);
  }

  @Override
  public void showCropSeconds(int duration) {
    durationView.setText(String.valueOf(duration));
  }

  @Override
  public void addThumbnail(String name, int startPrecision) {
    LogUtils.debug("VideoEditActivity", new Object[]{"s:" + name + " i:" + startPrecision});
    cropRecycler.updateSegment(name, startPrecision);
  }

  @Override
  public void showCropLoading() {
    // Paired with hideCropLoading, which hides this loading view again.
    showLoading(getString(R.string.record_record_crop_video_trans_mix), false, false, null);
  }

  @Override
  public void hideCropLoading() {
    hideLoading();
  }

  @Override
  public void setCropWidthRatio(float dragWidth) {
    // The end position and the maximum handle distance are both set from dragWidth, and the view's
    // width is then read back from that end position, truncated to int.
    cropView.setDisEndX(dragWidth);
    cropView.setMaxDis(cropView.getDisEndX());

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
    lp.width = (int) cropView.getDisEndX();
    cropView.setLayoutParams(lp);

    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) cropRecycler.getLayoutParams();
    // The strip gets the matching share of its content width, truncated, plus the edge margin:
    // contentWidth 1000, dragWidth 0.6 and edgeMargin 20 give 600 + 20 = 620.
    lp2.width = (int) (cropRecycler.contentWidth * dragWidth)  + VideoCropRecycler.edgeMargin ;
    cropRecycler.setLayoutParams(lp2);

    // consume all touches so the frame list cannot be scrolled
    cropRecycler.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });
  }

  @Override
  public String getTopicId() {
    return topicId == null ? "" : topicId;
  }

  @Override
  public String getTopicName() {
    return topicName == null ? "" : topicName;
  }

  @Override
  public void onBackPressed() {
    // Thumbnail work is cancelled before finishing; the null check covers a back press before a
    // presenter exists.
    if (presenter != null) {
      ((VideoEditPresenter) presenter).cancelThumbs();
    }
    // Finishes directly instead of calling super.onBackPressed, so back always ends the screen.
    finish();
  }

  @Override
  public void onHandleMoved() {

  }

  @Override
  public void onCropChanged(float startPer, float endPer) {
    ((VideoEditPresenter) presenter).setCropRange(startPer, endPer);
  }

  @Override
  public void onHandleReleased() {
    // The strip is told about the new range only when a handle is released, not on every move.
    cropRecycler.notifyCropRange();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCursorPressed() {

  }

  @Override
  public void onCursorMoved() {

  }

  @Override
  public void onCursorReleased() {

  }

  @Override
  public void onMaxDisReached() {

  }

  @Override
  public void onMinDisReached() {

  }

  @Override
  public String getPageName() {
    return "video_edit";
  }

  @Override
  public boolean isImmersive() {
    return true;
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public com.sn.lib.mvp.MvpView getMvpView() {
    return this;
  }

    @Override
    public AbsPresenter createPresenter() {
        return getPresenter();
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results for request code 100 are handled; any other request is ignored.
    if (requestCode != 100) {
      return;
    }
    // When the strip reports its crop isn't ready, the presenter receives the strip's current
    // percent.
    if (!cropRecycler.isCropReady()) {
      ((VideoEditPresenter) presenter).onFrameResult(cropRecycler.getCurrPercent());
    }
  }

}
