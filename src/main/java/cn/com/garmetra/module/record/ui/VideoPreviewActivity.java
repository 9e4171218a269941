/*
 * Plays a video full screen with the toolbar hidden, and closes on any tap of the container.
 * initView binds the surface and container first and only then asks the presenter to set up
 * playback, with the surface exposed through getPreviewSurface. The presenter comes from
 * createPresenter, which delegates to getPresenter, and no intent extras are read.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.PreviewSurfaceView;
import cn.com.garmetra.module.record.presenter.PreviewVideoPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.group.SNRelativeLayout;

@Route(path = "/record/previewVideo")
public class VideoPreviewActivity extends BaseBiuBiuActivity implements
    PreviewSurfaceView {

  private SurfaceView previewSurface;
  private SNRelativeLayout previewContainer;

  @Override
  public void onCreate(@Nullable Bundle saveInstanceState) {
    // Set before super.onCreate so the base activity's creation runs with the window already full
    // screen.
    ScreenUtils.setFullScreen(this);
    super.onCreate(saveInstanceState);
  }

  /**
   * createPresenter delegates here; each call builds a new instance.
   */
  public PreviewVideoPresenter getPresenter() {
    return new PreviewVideoPresenter();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_record_preview_video;
  }

  @Override
  public void initView(View rootView) {
    previewContainer = rootView.findViewById(R.id.rl_record_preview_con);
    previewSurface = rootView.findViewById(R.id.sv_record_preview);
    // Container clicks reach onBaseClick, which closes the screen through onBackPressed.
    previewContainer.setOnClickListener(this);
    ((PreviewVideoPresenter) presenter).setupPlayback();
  }

  @Override
  public void initToolbar(Toolbar toolbar, TextView toolbarTitleTv, TextView toolbarOptionTv) {
    hideToolbar();
  }

  @Override
  public void onBaseClick(View view) {
    if (view.getId() == R.id.rl_record_preview_con) {
      onBackPressed();
    }
  }

  @Override
  public SurfaceView getPreviewSurface() {
    return previewSurface;
  }

  @Override
  public void onBackPressed() {
    // Finishes directly instead of calling super.onBackPressed.
    finish();
  }

  @Override
  public void parseIntent(@Nullable Intent data) {

  }

  @Override
  public String getPageName() {
    return "video_preview";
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
}
