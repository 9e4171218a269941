/*
 * Runs the camera recording screen. It binds the layout's controls to click and widget listeners
 * and forwards camera, flash, filter, focus, music and clip operations to a presenter. Presenter
 * and widget callbacks come back here and update which views are shown, their icons and their
 * alpha. The progress bar holds the recorded points and duration. The presenter's recording flag
 * and the record button's state decide what back, cancel and max-length events do. Confirmation
 * dialogs are built on first use, reused, dismissed before each show, and dismissed together on
 * destroy.
 */
package cn.com.garmetra.module.record.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.record.draft.PointProgress;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.ui.anim.view.BottomTabAnimView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.ProgressView;
import cn.com.garmetra.module.record.util.RecordSpHelper;
import cn.com.garmetra.module.record.presenter.RecordPresenter;
import cn.com.garmetra.module.record.presenter.RecordReEditPresenter;
import cn.com.garmetra.module.record.ui.dialog.FirstRecordPromptDialog;
import cn.com.garmetra.module.record.ui.fragment.RecordBeautyFragment;
import cn.com.garmetra.module.record.ui.fragment.RecordCountDownFragment;
import cn.com.garmetra.module.record.ui.fragment.RecordFilterFragment;
import cn.com.garmetra.module.record.widget.RecordButton;
import cn.com.garmetra.module.record.widget.RecordFocusView;
import cn.com.garmetra.module.record.widget.RecordProgressBar;
import cn.com.garmetra.module.record.widget.RecordSpeedBarView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sinavideo.IVideoSdkShortVideo;
import com.sn.lib.config.DialogConfig;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.AppSettingsOpener;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

@Route(path = "/record/pg")
public class RecordActivity extends BaseBiuBiuActivity<RecordPresenter> implements ProgressView,
        FirstRecordPromptDialog.OnCloseListener, RecordBeautyFragment.PanelListener,
        RecordCountDownFragment.CountDownCallback, RecordFilterFragment.FilterCallback, RecordButton.RecordListener,
        RecordFocusView.FocusListener, RecordProgressBar.ProgressListener, RecordSpeedBarView.OnSpeedSelectListener {

    private RecordButton recordButton;
    private SNImageView beautifyButton;
    private BottomTabAnimView slidesTab;
    private BottomTabAnimView takeVideoTab;
    private RecordProgressBar progressBar;
    private SNLinearLayout deleteLayout;
    private SNRelativeLayout titleLayout;
    private SNRelativeLayout btnLayout;
    private SNLinearLayout bottomLayout;
    private SNLinearLayout filterContainer;
    private AlertDialog deleteDialog;
    private AlertDialog dropDialog;
    private AlertDialog giveUpDialog;
    private AlertDialog slideDialog;
    private FirstRecordPromptDialog firstPromptDialog;
    private SNLinearLayout selectLayout;
    private SNLinearLayout beautifyLayout;
    private SNLinearLayout beautyLayout;
    private SNLinearLayout bottomAllLayout;
    private SNLinearLayout rightLayout;
    private RecordFocusView focusView;
    private RecordSpeedBarView speedBarView;
    private SNLinearLayout countDownLayout;
    /**
     * Read from the intent extra "KEY_TYPE_GO_RECORD" in buildPresenter, defaulting to 0. The
     * value 103 selects the re-edit presenter and the give-up dialog on back.
     */
    private int recordType;
    private RecordCountDownFragment countDownFragment;
    private RecordFilterFragment filterFragment;
    private RecordBeautyFragment beautyFragment;
    /**
     * Toggled by the speed button. updateSpeedView turns it into the button text and the speed
     * bar's visibility.
     */
    private boolean speedEnabled;
    private boolean paused;
    private static final String TAG = "RecordActivity";
    private AlertDialog cameraErrorDialog;
    /**
     * Last facing reported through onCameraFacingChanged, and read by updateLightIcon. Until the
     * first report it is 0, which equals Camera.CameraInfo.CAMERA_FACING_BACK, so the flash
     * control starts out treated as back-camera.
     */
    private int cameraFacing;
    private SNTextView nextButton;
    private ViewGroup videoContainer;
    private SNImageView backButton;

    private SNTextView cameraDirectionView;
    private SNTextView speedChangeView;
    private SNTextView countDownView;
    private SNTextView lightView;
    private SNTextView bgmSelectView;

    /**
     * Delegates to buildPresenter, which also stores recordType as a side effect.
     */
    @Override
    public RecordPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //全屏
        ScreenUtils.setFullScreen(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The presenter type depends on the intent, so recordType is captured here first. For example,
     * an extra of 103 gives a RecordReEditPresenter, and a missing extra gives 0 and a plain
     * RecordPresenter. isReEdit reads the stored field later, so it only answers correctly after
     * this has run.
     */
    public RecordPresenter buildPresenter() {
        recordType = this.getIntent().getIntExtra("KEY_TYPE_GO_RECORD", 0);
        return isReEdit() ? new RecordReEditPresenter() : new RecordPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_record;
    }

    /**
     * Every clickable control reports to onBaseClick, and each widget reports to the matching
     * listener method on this activity. presenter.init is called here, so the presenter must
     * already exist. updateSpeedView runs last because it reads beautyFragment when speed mode is
     * on.
     */
    @Override
    public void initView(View view) {
        bgmSelectView = view.findViewById(R.id.tv_record_bgm_select);
        nextButton = view.findViewById(R.id.tv_record_record_next);
        bottomAllLayout = view.findViewById(R.id.ll_record_bottom_all);
        backButton = view.findViewById(R.id.iv_record_record_back);
        lightView = view.findViewById(R.id.iv_light);
        recordButton = view.findViewById(R.id.btn_record);
        deleteLayout = view.findViewById(R.id.ll_record_delete_video);
        beautifyButton = view.findViewById(R.id.iv_record_video_beautify);
        focusView = view.findViewById(R.id.rv_record);
        cameraDirectionView = view.findViewById(R.id.iv_camera_direction_change);
        speedChangeView = view.findViewById(R.id.iv_speed_change);
        countDownView = view.findViewById(R.id.iv_count_down);
        slidesTab = view.findViewById(R.id.tab_slides);
        videoContainer = view.findViewById(R.id.record_video_view_container);
        selectLayout = view.findViewById(R.id.ll_record_video_select);
        beautifyLayout = view.findViewById(R.id.ll_record_video_beautify);
        takeVideoTab = view.findViewById(R.id.tab_take_video);
        progressBar = view.findViewById(R.id.pb_record);
        titleLayout = view.findViewById(R.id.rl_record_title);
        btnLayout = view.findViewById(R.id.rl_record_btn_layout);
        bottomLayout = view.findViewById(R.id.ll_bottom);
        beautyLayout = view.findViewById(R.id.ll_record_beauty);
        speedBarView = view.findViewById(R.id.rsb_speed_bar_view);
        countDownLayout = view.findViewById(R.id.ll_count_down_layout);
        rightLayout = view.findViewById(R.id.ll_record_right);
        filterContainer = view.findViewById(R.id.ll_vp_filter_con);
        slidesTab.setTabName(getString(R.string.record_slides));
        takeVideoTab.setTabName(getString(R.string.record_take_video));
        bgmSelectView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lightView.setOnClickListener(this);
        recordButton.setOnRecordListener(this);
        deleteLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        beautifyLayout.setOnClickListener(this);
        cameraDirectionView.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        speedChangeView.setOnClickListener(this);
        progressBar.setOnProgressLitener(this);
        slidesTab.setOnClickListener(this);
        takeVideoTab.setOnClickListener(this);
        focusView.setOnFocusListener(this);
        presenter.init();
        speedBarView.setOnSelectRecordSpeedListener(this);
        initCountDownFragment();
        initFilterFragment();
        initBeautyFragment();
        updateSpeedView();
    }

    /**
     * 初始化美颜fragment
     */
    private void initBeautyFragment() {
        // The fragment gets beautyLayout as the panel it shows and hides, and reports open and
        // close through onPanelToggled.
        beautyFragment = new RecordBeautyFragment();
        beautyFragment.setPanelView(beautyLayout);
        beautyFragment.setPanelListener(this);
        addFragment(R.id.ll_record_beauty, beautyFragment);
    }

    /**
     * 初始化滤镜fragment
     */
    private void initFilterFragment() {
        filterFragment = new RecordFilterFragment();
        filterFragment.setCallback(this);
        addFragment(R.id.ll_vp_filter_con, filterFragment);
    }

    /**
     * 初始化录制前倒计时fragment
     */
    private void initCountDownFragment() {
        // The countdown fragment is given countDownLayout as its container. onBaseClick and
        // onBackPressed then ask the fragment whether that container is shown.
        countDownFragment = new RecordCountDownFragment();
        countDownFragment.setCallback(this);
        countDownFragment.setContainer(countDownLayout);
        addFragment(R.id.ll_count_down_layout, countDownFragment);
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView titleView, TextView subtitleView) {
        hideToolbar();
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed here are ignored.
     */
    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_record_record_next) {
            // The duration is reported to the presenter before the minimum check. It is reported
            // even when the check blocks finishing and only shows a toast.
            presenter.putRecordDuration(nextButton, progressBar.getCurrDuration());
            if (checkMinDuration()) {
                presenter.finishRecord();
            }
        } else if(id == R.id.tv_record_bgm_select) {
            NavRouter.goMusicHome("record", "video", "", "");
        } else if(id == R.id.iv_light) {
            presenter.toggleFlash();
            presenter.putLightOpen(lightView);
        } else if(id == R.id.iv_speed_change) {
            // Turning speed mode on shows the speed bar and, through updateSpeedView, closes the
            // beauty panel if it is open.
            speedEnabled = !speedEnabled;
            updateSpeedView();
            presenter.putSpeedChange(speedChangeView, speedEnabled);
        } else if(id == R.id.iv_count_down) {
            countDownFragment.setPanelVisible(!countDownFragment.isContainerShown());
        } else if(id == R.id.iv_record_record_back) {
            onBackPressed();
        } else if(id == R.id.iv_camera_direction_change) {
            // Only the direction toggle and camera switch happen here. The icon and flash state
            // change later, when the presenter calls onCameraFacingChanged.
            presenter.toggleCameraDirection(cameraDirectionView);
            presenter.switchCamera();
        } else if (id == R.id.tab_slides) {
            // Switching to slides clears all segments and resets the bar in startRecordSession.
            // Any recorded progress is therefore confirmed by a dialog first.
            if (progressBar.hasProgress()) {
                showSlideDialog(v);
            } else {
                startRecordSession();
            }
        } else if (id == R.id.tab_take_video) {
            toggleTabs(false);
        } else if (id == R.id.ll_record_delete_video) {
            // With no recorded points, the delete control does nothing.
            if (progressBar.hasPoints()) {
                confirmDelete(v);
            }
        } else if (id == R.id.ll_record_video_select) {
            presenter.startPublish(this);
        } else if (id == R.id.ll_record_video_beautify) {
            beautyFragment.togglePanel(!beautyFragment.isPanelShown());
        }
    }

    /**
     * Every dialog this screen may have opened is dismissed before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
        // Any recording in progress stops whenever the activity pauses; the clips stay. The paused
        // flag is set before super.onPause.
        recordButton.stopIfRecording();
    }

    /**
     * The take-video tab is reselected on every resume, even if the slides tab was selected before
     * leaving.
     */
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        toggleTabs(false);
    }

    /**
     * Back is handled by priority. An open countdown panel is reset and closed first. Otherwise an
     * active recording is finished without leaving the screen. Otherwise recorded progress asks
     * for confirmation: give-up in re-edit mode, drop otherwise. Only a screen with no progress
     * finishes at once. For example, with two clips recorded and nothing in progress, back opens
     * the drop dialog.
     */
    @Override
    public void onBackPressed() {
        if(countDownFragment.isContainerShown()) {
            countDownFragment.resetCountDownAnim();
            countDownFragment.setPanelVisible(false);
        } else if(presenter.recording) {
            recordButton.finishRecording();
        } else if(progressBar.hasProgress()) {
            if (isReEdit()) {
                confirmGiveUp();
            } else {
                confirmDrop();
            }
        } else {
            finish();
        }
    }

    /**
     * Lets the presenter ask whether the progress bar has reached its maximum.
     */
    @Override
    public boolean isProgressFull() {
        return progressBar.isFull();
    }

    @Override
    public void onRecordStart() {
        // The progress animation starts before recording and music, and all three are undone in
        // onRecordFinish.
        progressBar.startProgress();
        presenter.startRecord();
        presenter.playMusic();
        setRecordControlsVisible(false);
    }

    /**
     * Reverses onRecordStart step for step. It cancels the bar animation, stops the presenter's
     * recording, pauses music and brings the idle controls back.
     */
    @Override
    public void onRecordFinish() {
        progressBar.cancelAnimation();
        presenter.stopRecord();
        presenter.pauseMusic();
        setRecordControlsVisible(true);
    }

    @Override
    public void onRecordCancel() {
        // Stopping happens only if still recording, so a stop already made through onRecordFinish is
        // not repeated. finishRecord runs either way.
        if(presenter.recording) {
            presenter.stopRecord();
            presenter.pauseMusic();
            setRecordControlsVisible(true);
        }
        presenter.finishRecord();
    }

    /**
     * Reached-maximum from the progress bar goes through the record button, so the normal finish
     * callback path runs. If the button is not recording, nothing happens.
     */
    @Override
    public void onMaxReached() {
        if(recordButton.isRecording()) {
            recordButton.finishRecording();
        }
    }

    @Override
    public void onAnimationCancelled() {
        // -1 replaces the duration given by onCountDownFinished once the countdown is abandoned.
        progressBar.setCountDownDuration(-1);
    }

    /**
     * Returns the screen to its empty state. Delete and next are hidden, select and beautify are
     * shown, all segments are cleared, and the music selector is enabled at full alpha.
     */
    @Override
    public void onReset() {
        deleteLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.VISIBLE);
        beautifyLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        presenter.clearSegments();
        updateBgmSelectView(true, true);
    }

    /**
     * The next button is dimmed to 0.3 alpha while the flag is true and restored to 1 otherwise.
     * Only its look changes; it stays clickable.
     */
    @Override
    public void onRecordEnabledChanged(boolean countDowning) {
        if(countDowning) {
            nextButton.setAlpha(0.3f);
        } else {
            nextButton.setAlpha(1f);
        }
    }

    @Override
    public void onCountDownReached(int position) {
        LogUtils.debug(TAG, "onReachCountDownTime:" + position);
        // A countdown-driven recording is controlled by simulated taps on the record button, the
        // same way onCountDownFinished begins it.
        recordButton.simulateTouch();
    }

    @Override
    public ViewGroup getContainer() {
        return videoContainer;
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(message, false);
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * The field is stored before updateLightIcon is called, because that method decides from it.
     * The front camera forces the flash icon closed and disabled. The back camera only re-enables
     * the control and leaves its icon as it was.
     */
    @Override
    public void onCameraFacingChanged(int cameraFacing) {
        this.cameraFacing = cameraFacing;
        Drawable drawable = getResources().getDrawable(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? R.drawable.icon_record_camera_front : R.drawable.icon_record_camera_back);
        // setCompoundDrawables draws with the drawable's own bounds, unlike the intrinsic-bounds
        // variant. Without this setBounds call the icon would have zero size. The other icon
        // setters here repeat the same step.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        cameraDirectionView.setCompoundDrawables(null, drawable, null, null);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            updateLightIcon(false);
        } else {
            lightView.setAlpha(1.0f);
            lightView.setEnabled(true);
        }
    }

    @Override
    public void resetSpeedIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_record_speed_change);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        speedChangeView.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void resetCountDownIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_record_count_down);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        countDownView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * On the front camera the open argument is ignored: the icon is always the closed one, at 0.3
     * alpha and disabled. On the back camera the icon follows open, at full alpha and enabled.
     */
    @Override
    public void updateLightIcon(boolean open) {
        if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_record_light_close);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            lightView.setCompoundDrawables(null, drawable, null, null);
            lightView.setAlpha(0.3f);
            lightView.setEnabled(false);
        } else {
            lightView.setEnabled(true);
            lightView.setAlpha(1.0f);
            int resId = open ? R.drawable.icon_record_light_open : R.drawable.icon_record_light_close;
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            lightView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Returns the progress bar's own list reference, so changes made through it change the bar's
     * points.
     */
    @Override
    public List<PointProgress> getRecordPoints() {
        return progressBar.points;
    }

    @Override
    public void setRecordPoints(List<PointProgress> points) {
        progressBar.setRecordData(points);
    }

    /**
     * The progress bar stays visible in both states. true is the idle-with-clips layout: next and
     * delete are shown, select is hidden, and the music selector is dimmed to 0.4 and disabled.
     * false is the recording layout: the controls are hidden and the bottom row is INVISIBLE, so
     * it keeps its space. The beauty panel closes without animation and the speed bar is hidden.
     * updateSpeedView then restores the speed bar on the way back.
     */
    @Override
    public void setRecordControlsVisible(boolean visible) {
        progressBar.setVisibility(View.VISIBLE);
        if (visible) {
            titleLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            updateBgmSelectView(false, true);
            rightLayout.setVisibility(View.VISIBLE);
            beautifyLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            beautyFragment.restorePanel();
            updateSpeedView();
        } else {
            titleLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
            updateBgmSelectView(false, false);
            rightLayout.setVisibility(View.GONE);
            beautifyLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.INVISIBLE);
            if(beautyFragment.isPanelShown()) {
                beautyFragment.hidePanelInstantly();
            }
            speedBarView.setVisibility(View.GONE);
        }
    }


    /**
     * The button text and speed bar follow speedEnabled. The speed bar and the beauty panel are
     * never left open together from this path.
     */
    private void updateSpeedView() {
        speedChangeView.setText(getString(speedEnabled ? R.string.record_speed_open : R.string.record_speed_close));
        speedBarView.setVisibility(speedEnabled ? View.VISIBLE : View.GONE);
        if (speedEnabled && beautyFragment.isPanelShown()) {
            beautyFragment.togglePanel(false);
        }
    }

    @Override
    public int getCurrDuration() {
        return progressBar.getCurrDuration();
    }

    @Override
    public float getSpeed() {
        return progressBar.getSpeed();
    }

    /**
     * The progress bar decides the threshold. The toast text is formatted with the literal value
     * 4, whatever the bar's actual minimum is.
     */
    private boolean checkMinDuration() {
        if (progressBar.isMinDurationReached()) {
            return true;
        } else {
            ToastUtils.show(getString(R.string.record_un_reach_min_record_duration
                    , String.valueOf(4)));
            return false;
        }
    }


    /**
     * Confirming removes the last point from the progress bar and the last segment from the
     * presenter together, so the two stay in step. The dialog is built once, and later calls only
     * update its owner to the tapped view. dismissDialog before show keeps a second tap from
     * stacking it.
     */
    private void confirmDelete(View marker) {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog(this);
            deleteDialog.setDialogTitle(getString(R.string.record_dialog_alert_title))
                    .setDialogMessage(getString(R.string.record_dialog_alert_delete_record_video))
                    .setConfirmText(getString(R.string.record_dialog_alert_confirm_text))
                    .setCancelText(getString(R.string.record_dialog_alert_cancle_text))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override public void onAction(AlertDialog dialog) {
                            progressBar.removeLastPoint();
                            presenter.deleteLastSegment();
                        }
                    });
        }
        deleteDialog.setOwner(marker);
        deleteDialog.setEventTag("alert_dialog");
        dismissDialog(deleteDialog);
        deleteDialog.show();
    }

    /**
     * Confirming clears all recorded segments and then closes the screen. Cancelling keeps
     * everything.
     */
    private void confirmDrop() {
        if (dropDialog == null) {
            dropDialog = new AlertDialog(this);
            dropDialog.setDialogTitle(getString(R.string.record_dialog_alert_title))
                    .setDialogMessage(getString(R.string.record_dialog_alert_drop_curr_record))
                    .setConfirmText(getString(R.string.record_dialog_alert_confirm_text))
                    .setCancelText(getString(R.string.record_dialog_alert_cancle_text))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override public void onAction(AlertDialog dialog) {
                            presenter.clearSegments();
                            finish();
                        }
                    });
        }
        dropDialog.setOwner(RecordActivity.this);
        dropDialog.setEventTag("alert_dialog");
        dismissDialog(dropDialog);
        dropDialog.show();
    }

    /**
     * Used instead of the drop dialog in re-edit mode. It has a title but no message, and
     * confirming likewise clears segments and finishes.
     */
    private void confirmGiveUp() {
        if (giveUpDialog == null) {
            giveUpDialog = new AlertDialog(this);
            giveUpDialog.setDialogTitle(getString(R.string.record_dialog_alert_give_up_re_edit))
                    .setConfirmText(getString(R.string.record_dialog_alert_confirm_text))
                    .setCancelText(getString(R.string.record_dialog_alert_cancle_text))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override public void onAction(AlertDialog dialog) {
                            presenter.clearSegments();
                            finish();
                        }
                    });
        }
        giveUpDialog.setOwner(RecordActivity.this);
        giveUpDialog.setEventTag("alert_dialog");
        dismissDialog(giveUpDialog);
        giveUpDialog.show();
    }

    /**
     * The owner is the slides tab that was tapped. Confirming starts a fresh session, which
     * discards the current clips.
     */
    private void showSlideDialog(View slideTab) {
        if (slideDialog == null) {
            slideDialog = new AlertDialog(this);
            slideDialog.setDialogTitle(getString(R.string.record_dialog_alert_title))
                    .setDialogMessage(getString(R.string.record_dialog_alert_show_slide))
                    .setConfirmText(getString(R.string.record_dialog_alert_confirm_text))
                    .setCancelText(getString(R.string.record_dialog_alert_cancle_text))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override public void onAction(AlertDialog dialog) {
                            startRecordSession();
                        }
                    });
        }
        slideDialog.setOwner(slideTab);
        slideDialog.setEventTag("alert_dialog");
        dismissDialog(slideDialog);
        slideDialog.show();
    }

    /**
     * Selects the slides tab, then clears segments and resets the bar before handing this activity
     * to presenter.startEdit. startEdit therefore starts from an empty recording.
     */
    private void startRecordSession() {
        toggleTabs(true);
        presenter.clearSegments();
        progressBar.reset();
        presenter.startEdit(RecordActivity.this);
    }

    /**
     * Once the first-record prompt's close has been clicked, this method returns early for the
     * life of this activity. Otherwise each focus gain while the "IS_FIRST_RECORD" preference is
     * false builds and shows a new prompt. The prompt can be cancelled with back but not by
     * touching outside it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(firstPromptDialog != null && firstPromptDialog.closeClicked) {
            return;
        }
        if (hasFocus
                && !RecordSpHelper.getInstance().getBoolean("IS_FIRST_RECORD")) {
            firstPromptDialog = new FirstRecordPromptDialog(RecordActivity.this
                    , new DialogConfig.Builder().setCancelable(true).setCanceledOnTouchOutside(false).build());
            firstPromptDialog.setOwner(this);
            firstPromptDialog.show();
        }
    }

    /**
     * Exactly one of the two tabs is selected after each call: true selects slides, false selects
     * take-video.
     */
    public void toggleTabs(boolean showSlide) {
        if (showSlide) {
            slidesTab.select();
            takeVideoTab.deselect();
        } else {
            slidesTab.deselect();
            takeVideoTab.select();
        }
    }

    /**
     * Closing the first-record prompt closes the whole screen.
     */
    @Override
    public void onClose() {
        finish();
    }

    /**
     * Only the value 103 counts as re-edit. Any other value, including the default 0, does not.
     */
    private boolean isReEdit() {
        return 103 == recordType;
    }

    @Override
    public void onMagicFilterSelected(IVideoSdkShortVideo.eMagicFilterType type) {
        presenter.setMagicFilter(type);
    }

    /**
     * Hands the raw touch event to the focus view, which is drawn at the event position.
     */
    @Override
    public void onTouch(MotionEvent event) {
        focusView.showAt(event);
    }

    /**
     * Forwards the focus point, together with the width and height reported by the focus view, to
     * the presenter unchanged.
     */
    @Override
    public void onFocusRequested(float x, float y, int width, int height) {
        presenter.focusAt(x, y, width, height);
    }

    /**
     * An open panel hides the bottom row and the speed bar and switches to the close icon. On
     * close, the bottom row comes back only when the button is not recording. updateSpeedView may
     * then show the speed bar again.
     */
    @Override
    public void onPanelToggled(boolean open) {
        if (open) {
            bottomLayout.setVisibility(View.INVISIBLE);
            beautifyButton.setImageResource(R.drawable.icon_record_beauty_close);
            speedBarView.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(recordButton.isRecording() ? View.INVISIBLE : View.VISIBLE);
            beautifyButton.setImageResource(R.drawable.icon_record_beauty);
            updateSpeedView();
        }
    }

    /**
     * The countdown's duration is stored on the bar before the simulated tap starts recording.
     * onAnimationCancelled later replaces it with -1 if the countdown is abandoned.
     */
    @Override
    public void onCountDownFinished(int duration) {
        progressBar.setCountDownDuration(duration);
        recordButton.simulateTouch();
    }

    /**
     * Opening the countdown container hides the surrounding controls. It also passes the current
     * recorded duration to the fragment through setRecordRange.
     */
    @Override
    public void onContainerVisibilityChanged(boolean open) {
        if(open) {
            rightLayout.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            bottomAllLayout.setVisibility(View.GONE);
            countDownFragment.setRecordRange(progressBar.getCurrDuration());
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            filterContainer.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            bottomAllLayout.setVisibility(View.VISIBLE);
            // The progress bar is forced visible again because onStartClicked may have left it
            // invisible.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar is hidden, not removed, so it keeps its layout space until the container closes.
     */
    @Override
    public void onStartClicked() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 录制模式改变
     * @param speed 倍速
     */
    @Override
    public void onSpeedSelected(float speed) {
        if (progressBar != null) {
            progressBar.setSpeed(speed);
        }
    }

    /**
     * Covers all six dialogs this activity can show. Each is null-checked, so dialogs never built
     * are skipped.
     */
    private void dismissDialogs() {
        dismissDialog(deleteDialog);
        dismissDialog(dropDialog);
        dismissDialog(giveUpDialog);
        dismissDialog(slideDialog);
        dismissDialog(firstPromptDialog);
        dismissDialog(cameraErrorDialog);
    }

    /**
     * Does nothing for a null dialog or one that is not showing. This lets callers dismiss before
     * show, and onDestroy call it on every field.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A reused instance receives its new intent here, and the presenter reads the music selection
     * from it.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.readMusicFromIntent(intent);
    }

    /**
     * Alpha comes from both flags, and enabled comes from next. (true, true) gives 1.0 and
     * enabled, as in onReset. (false, true) gives 0.4 and disabled, as with the idle controls.
     * (false, false) gives 0 and disabled, as while recording; the view keeps its layout space.
     */
    private void updateBgmSelectView(boolean next, boolean isShowBgm) {
        if (isShowBgm) {
            bgmSelectView.setAlpha(next ? 1.0f : 0.4f);
        } else {
            bgmSelectView.setAlpha(0);
        }

        bgmSelectView.setEnabled(next);
    }

    /**
     * An empty title falls back to the default selection label.
     */
    @Override
    public void setBgmTitle(String title) {
        String str = StringUtils.isEmpty(title) ? getString(R.string.record_bgm_select) : title;
        bgmSelectView.setText(str);
    }

    /**
     * The dialog is not cancelable, so the user must choose one button. Cancel finishes the
     * screen. Confirm opens this app's permission settings with request code 100 and leaves the
     * screen open.
     */
    @Override public void showCameraOpenFailDialog() {
        if (cameraErrorDialog == null) {
            cameraErrorDialog = new AlertDialog(this);
            cameraErrorDialog.setCancelable(false);
            cameraErrorDialog.setDialogMessage(getString(R.string.record_camera_open_fail_dialog_msg))
                    .setCancelText(getString(R.string.record_camera_open_fail_dialog_cancle))
                    .setCancelCallback(new AlertDialog.ActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            finish();
                        }
                    }).setConfirmText(getString(R.string.record_camera_open_fail_dialog_setting))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            AppSettingsOpener.openAppPermissionSettings(RecordActivity.this, 100);
                        }
                    });
        }
        cameraErrorDialog.setOwner(this);
        cameraErrorDialog.setEventTag("alert_dialog");
        dismissDialog(cameraErrorDialog);
        cameraErrorDialog.show();
    }

    @Override
    public void handleIntent(Intent intent) {}

    /**
     * The activity itself is both the MVP view and the context handed to the presenter.
     */
    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "record";
    }

    @Override
    public Context getContext() {
        return this;
    }
}
