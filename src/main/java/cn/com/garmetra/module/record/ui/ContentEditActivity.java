/*
 * Runs the video content editing screen. It picks one of five presenter types from the launching
 * intent, sets up the preview surface and the music, volume and cover controls, and passes user
 * actions to that presenter. The cover, music crop and volume panels are fragments shown in one
 * shared container, and each has a showing flag. The back key checks those flags in the order
 * cover, voice control, music crop, and closes that panel before it will leave the screen. Opening
 * a panel from onBaseClick hides the title bar and both tool layouts, and hideFragment always
 * restores them. Every presenter call casts the inherited presenter field, so it relies on
 * createPresenter having returned from buildPresenter.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.ui.anim.view.BottomTabAnimView;
import cn.com.garmetra.lib.ui.widget.CircleImageView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.SurfaceRecordView;
import cn.com.garmetra.module.record.presenter.ContentEditPresenter;
import cn.com.garmetra.module.record.presenter.ContentEditWithBgmPresenter;
import cn.com.garmetra.module.record.presenter.ContentEditWithBgmReEditPresenter;
import cn.com.garmetra.module.record.presenter.ContentEditWithRawVoicePresenter;
import cn.com.garmetra.module.record.presenter.ContentEditWithRawVoiceReEditPresenter;
import cn.com.garmetra.module.record.ui.fragment.CoverEditFragment;
import cn.com.garmetra.module.record.ui.fragment.MusicCropFragment;
import cn.com.garmetra.module.record.ui.fragment.VoiceControlFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.image.ImageLoader;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;

/**
 * 编辑界面  存在很多错综复杂的关系  请认真对待 不要改坏
 **/
@Route(path = "/record/contentEdit")
public class ContentEditActivity extends BaseBiuBiuActivity implements SurfaceRecordView,
    CoverEditFragment.CoverEditListener, MusicCropFragment.MusicCropListener, VoiceControlFragment.VoiceControlCallback {

    /* UI */

    // 配乐，封面, 变声视图
    private SNLinearLayout voiceDealLayout;
    // 工具条
    private SNLinearLayout bottomLayout;
    // 预览视图
    private SurfaceView playSurface;
    // 添加，编辑配乐
    private SNLinearLayout addMusicLayout, editMusicLayout;
    // 变声
    private SNLinearLayout voiceControlLayout;
    // 封面图
    private SNImageView coverImage;
    // 配乐图标
    private CircleImageView addMusicIcon;
    // 配音,封面标签
    private BottomTabAnimView voiceTab, coverTab;

    /**
     * Holds whichever panel fragment is open; showFragment makes it VISIBLE and hideFragment sets
     * it to GONE.
     */
    private SNLinearLayout containerLayout; // 功能容器

    /* Fragments */
    private CoverEditFragment coverFragment; // 封面
    private MusicCropFragment musicCropFragment; // 配乐编辑
    private VoiceControlFragment voiceControlFragment; // 变声

    /* Booleans for Fragments Showing */
    private boolean isCoverShowing;
    /**
     * Each flag is true from when its panel is opened until its close path runs; onBackPressed
     * reads them to close a panel instead of finishing.
     */
    private boolean isMusicCropShowing;
    private boolean isVoiceControlShowing;

    /**
     * Filled by readTopicFromIntent; getTopicId and getTopicName return "" in place of null.
     */
    private String topicId;
    private String topicName;

    private VideoDraftBean videoDraft; // for reEdit
    private int contentEditType;   // 进入类型, 105 为再编辑
    private AlertDialog giveUpDialog; // 放弃Dialog

    /**
     * 获取Presenter
     **/
    public ContentEditPresenter buildPresenter() {
        // These fields are set during presenter creation and read later by isReEdit,
        // canReturnToDraft and onBackPressed; a missing type extra defaults to 0, which is not
        // re-edit.
        contentEditType = this.getIntent().getIntExtra("KEY_TYPE_GO_CONTENT_EDIT", 0);
        videoDraft = (VideoDraftBean) getIntent().getSerializableExtra("KEY_VIDEO_DRAFT");

        // Raw voice info takes priority over bgm info, so a draft carrying both videoEditRawInfo
        // and videoEditBgmInfo gets the raw-voice re-edit presenter. A re-edit type with a null
        // draft falls through to the checks below.
        if (isReEdit() && null != videoDraft) {
            if (null != videoDraft.videoEditRawInfo) {
                return new ContentEditWithRawVoiceReEditPresenter();
            } else if (null != videoDraft.videoEditBgmInfo) {
                return new ContentEditWithBgmReEditPresenter();
            } else {
                // A re-edit draft with neither raw voice nor bgm info gets the plain bgm presenter.
                return new ContentEditWithBgmPresenter();
            }
        } else if (!StringUtils.isEmpty(getIntent().getStringExtra("KEY_VIDEO_Draft"))) { // 带原声的编辑
            // Chosen when the string extra under "KEY_VIDEO_Draft" is non-empty; this is a
            // different extra from the serializable "KEY_VIDEO_DRAFT" read above.
            return new ContentEditWithRawVoicePresenter();
        } else {
            return new ContentEditWithBgmPresenter();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Full screen is requested before super.onCreate runs the base setup.
        ScreenUtils.setFullScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_content_edit;
    }

    @Override
    public void initView(View rootView) {

        /* RootView 的子控件 */
        voiceDealLayout = rootView.findViewById(R.id.ll_record_voice_deal);
        bottomLayout = rootView.findViewById(R.id.ll_record_content_edit_bottom);

        /* voiceLayout 的子控件 */
        coverImage = rootView.findViewById(R.id.iv_record_content_edit_video_cover);
        addMusicIcon = rootView.findViewById(R.id.iv_record_content_edit_add_music);
        addMusicLayout = rootView.findViewById(R.id.ll_record_content_edit_add_music);
        editMusicLayout = rootView.findViewById(R.id.ll_record_edit_music);
        voiceControlLayout = rootView.findViewById(R.id.ll_record_voice_control);
        playSurface = rootView.findViewById(R.id.sv_record_content_edit_play);

        /* bottomLayout 的子控件 */
        voiceTab = rootView.findViewById(R.id.tab_record_voice);
        coverTab = rootView.findViewById(R.id.tab_record_cover);

        containerLayout = rootView.findViewById(R.id.ll_record_content_edit_container);

        voiceTab.setTabName(getString(R.string.record_voice));
        coverTab.setTabName(getString(R.string.record_cover));

        // This activity is the listener for these five views and for the toolbar's right button;
        // onBaseClick branches on their ids.
        addMusicLayout.setOnClickListener(this); // 配乐
        editMusicLayout.setOnClickListener(this);
        voiceControlLayout.setOnClickListener(this);

        voiceTab.setOnClickListener(this); // 选项卡
        coverTab.setOnClickListener(this);

        // The voice tab starts selected, which matches the opening state with no panel shown. init
        // is called only after every view field is assigned, so presenter callbacks such as
        // setMuted or setBgmCropEnabled can use them.
        voiceTab.select();  // 初始化状态
        coverTab.deselect();

        ((ContentEditPresenter) presenter).init();
    }



    @Override
    public void setupToolbar(Toolbar toolbar, TextView tvTitle, TextView tvRightBtn) {
        // The toolbar is pushed 30dp down on the full-screen layout, and its right button becomes
        // the "next step" that triggers publish.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = DisplayUtils.dp2px(30.0F);
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.drawable.record_icon_back);
        tvRightBtn.setVisibility(View.VISIBLE);
        tvRightBtn.setText(R.string.record_next_step);
        tvRightBtn.setOnClickListener(this);
    }

    @Override
    public void readTopicFromIntent(Intent intent) {
        if (null != intent) {
            topicId = intent.getStringExtra("topicId");
            topicName = intent.getStringExtra("topicName");
        }
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_right_btn) {
            ((ContentEditPresenter) presenter).publish();
        } else if (id == R.id.ll_record_content_edit_add_music) {
            // Sends "slide" when the presenter's fromType is 1003 and "video" otherwise. Intents
            // that later arrive through onNewIntent are passed to updateBgm.
            NavRouter.goMusicHome("contentEdit", ((ContentEditPresenter) presenter).fromType == 1003 ? "slide" : "video", "", "");
        } else if (id == R.id.ll_record_voice_control) {
            setBottomBarVisible(false);
            showVoiceControl();
        } else if (id == R.id.ll_record_edit_music) {
            // The crop panel opens only when a bgm file exists, because showMusicCrop reads
            // bgmFile's absolute path.
            if (!((ContentEditPresenter) presenter).hasBgmFile()) return;
            setBottomBarVisible(false);
            showMusicCrop();
        } else if (id == R.id.tab_record_voice) {
            // The voice tab only restores the bars and moves the highlight; the cover tab hides
            // the bars and also opens the cover panel.
            setBottomBarVisible(true);
            switchTab(1);
        } else if (id == R.id.tab_record_cover) {
            setBottomBarVisible(false);
            switchTab(2);
            showCoverEdit();
        }
    }


    private void showCoverEdit() {
        // Each panel fragment is created once and reused. Its arguments are rebuilt on every
        // opening so they carry the presenter's current values.
        if (null == coverFragment) {
            coverFragment = new CoverEditFragment();
            coverFragment.setListener(this);
        }
        Bundle bundle = new Bundle();
        // The video path is passed under the "KEY_VIDEO_Draft" key, together with the video
        // duration.
        bundle.putString("KEY_VIDEO_Draft", ((ContentEditPresenter) presenter).getVideoPath());
        bundle.putInt("KEY_VIDEO_DURATION", ((ContentEditPresenter) presenter).videoDuration);
        coverFragment.setArguments(bundle);

        isCoverShowing = true;
        showFragment(coverFragment);
    }

    @Override
    public void onClose() {
        // Moves the highlight back to the voice tab; hideFragment restores the bars and hides the
        // container.
        switchTab(1);
        isCoverShowing = false;
        hideFragment(coverFragment);
    }

    @Override
    public void onCoverSelected(String coverPath) {
        // Closes the panel first, then hands the chosen cover path to the presenter.
        onClose();
        ((ContentEditPresenter) presenter).setVideoCover(coverPath);
    }

    private void showMusicCrop() {
        if (null == musicCropFragment) {
            musicCropFragment = new MusicCropFragment();
            musicCropFragment.setListener(this);
        }
        Bundle bundle = new Bundle();
        // The initial crop window is exactly one video length. For example, with videoDuration
        // 15000 the fragment gets a per-screen length of 15000, a start of 0 and an end of 15000.
        bundle.putInt("KEY_MUSIC_EACH_SCREEN_DURATION", ((ContentEditPresenter) presenter).videoDuration); // 每一屏显示的时长
        bundle.putInt("KEY_MUSIC_CROP_STRAT_DURATION", 0);
        bundle.putInt("KEY_MUSIC_CROP_END_DURATION", ((ContentEditPresenter) presenter).videoDuration);          // 用户已经选择的时间 结尾
        bundle.putString("KEY_MUSIC_PATH", ((ContentEditPresenter) presenter).bgmFile.getAbsolutePath());
        musicCropFragment.setArguments(bundle);

        isMusicCropShowing = true;
        showFragment(musicCropFragment);
    }

    @Override
    public void onBackClicked() {
        // Unmutes playback, which onReady muted while the crop panel was active; the back key also
        // takes this path.
        isMusicCropShowing = false;
        ((ContentEditPresenter) presenter).setMuted(false);
        hideFragment(musicCropFragment);
    }

    @Override
    public void onCropComplete(int begin, int end) {
        // Closes and unmutes first, then asks the presenter to crop the bgm to the chosen begin
        // and end.
        onBackClicked();
        ((ContentEditPresenter) presenter).cropBgm(begin, end);
    }

    /**
     * Rewinds the preview whenever the user starts scrolling the crop range.
     */
    @Override
    public void onScrollStarted() {
        ((ContentEditPresenter) presenter).rewindPlayer();
    }

    @Override
    public void onReady() {
        ((ContentEditPresenter) presenter).setMuted(true);
        ((ContentEditPresenter) presenter).rewindPlayer();
    }

    private void showVoiceControl() {
        if (null == voiceControlFragment) {
            voiceControlFragment = new VoiceControlFragment();
            voiceControlFragment.setCallback(this);
        }
        Bundle bundle = new Bundle();
        // Passes the presenter's current video and bgm volumes and its edit type, so the panel
        // opens at the present settings.
        bundle.putFloat("KEY_VIDEO_VOLUME", ((ContentEditPresenter) presenter).videoVolume);
        bundle.putFloat("KEY_BG_VOLUME", ((ContentEditPresenter) presenter).bgmVolume);
        bundle.putInt("KEY_CONTENT_EDIT_TYPE", ((ContentEditPresenter) presenter).getEditType());

        // 优先使用裁剪后的配乐
        if (((ContentEditPresenter) presenter).hasCroppedBgm()) {
            bundle.putString("KEY_MUSIC_PATH", ((ContentEditPresenter) presenter).cropBgmFile.getAbsolutePath());
        } else if (((ContentEditPresenter) presenter).hasBgmFile()) {
            bundle.putString("KEY_MUSIC_PATH", ((ContentEditPresenter) presenter).bgmFile.getAbsolutePath());
        }
        // If there is neither a cropped nor an original bgm, no "KEY_MUSIC_PATH" is put in the
        // bundle.
        voiceControlFragment.setArguments(bundle);

        // The flag is set before it is passed on, so the presenter's commit-pending state is true
        // while this panel is open and false once hideVoiceControl runs.
        isVoiceControlShowing = true;
        ((ContentEditPresenter) presenter).setCommitPending(isVoiceControlShowing);
        showFragment(voiceControlFragment);
    }

    @Override
    public void onVoiceControlDismiss() {
        // Hiding runs first, so on dismissal the presenter receives onLoadFailed from
        // hideVoiceControl and then onLoadStart. The back key reaches this method as well.
        hideVoiceControl();
        ((ContentEditPresenter) presenter).onLoadStart();
    }

    private void hideVoiceControl() {
        // Shared by dismiss and confirm. It clears the flag, sets commit pending to false, removes
        // the fragment and restores the bars, then calls onLoadFailed.
        isVoiceControlShowing = false;
        ((ContentEditPresenter) presenter).setCommitPending(isVoiceControlShowing);
        hideFragment(voiceControlFragment);
        ((ContentEditPresenter) presenter).onLoadFailed();
    }


    @Override
    public void onConfirm(float bgVolume, float videoVolume) {
        // The panel is hidden before the new bgm and video volumes are applied.
        hideVoiceControl();
        ((ContentEditPresenter) presenter).setVolumes(bgVolume, videoVolume);
    }

    @Override
    public void onVolumeChanged(float volume) {
        ((ContentEditPresenter) presenter).setVoiceProgress(volume);
    }

    @Override
    public void onStateChanged() {
        ((ContentEditPresenter) presenter).onLoadFinish();
    }

    /* Helper Methods */
    @Override
    public void showFragment(Fragment fragment) {
        // Every panel uses the same container id, and the container is made visible after the
        // fragment is added.
        addFragment(R.id.ll_record_content_edit_container, fragment);
        containerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFragment(Fragment fragment) {
        // A null fragment skips removal but still hides the container and restores the bars.
        if (null != fragment) removeFragment(fragment);
        containerLayout.setVisibility(View.GONE);

        setBottomBarVisible(true);
    }

    public void setBottomBarVisible(boolean visible) {
        // INVISIBLE keeps these views' space in the layout, unlike the GONE used for the
        // container.
        if (visible) {
            titleBar.setVisibility(View.VISIBLE);
            voiceDealLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.INVISIBLE);
            voiceDealLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 点击返回的时候 调用
     */
    @Override
    public void onBackPressed() {
        // With the cover panel open, back asks the fragment to close itself and stops here; the
        // fragment's close is expected to reach onClose. If coverFragment is null, back does
        // nothing.
        if (isCoverShowing) {
            if (coverFragment != null) {
                coverFragment.close();
            }
            return;
        }

        if (isVoiceControlShowing) {

            onVoiceControlDismiss();
            return;
        }

        if (isMusicCropShowing) {

            onBackClicked();
            return;
        }

        // In re-edit mode, a draft that canReturnToDraft rejects gets the give-up dialog.
        // Otherwise the presenter reopens the draft before finish. Outside re-edit, back just
        // finishes.
        if (isReEdit()) {
            if (!canReturnToDraft()) {
                showGiveUpDialog();
                return;
            }
            ((ContentEditPresenter) presenter).openDraft(videoDraft); // 重新编辑的返回草稿箱流程
        }
        finish();
    }

    /** for SurfaceRecordView **/

    @Override
    public SurfaceView getSurfaceView() {
        return playSurface;
    }

    @Override
    public void showLoading(final String text) {
        showLoading(text, false);
    }

    @Override
    public void dismissLoading() {
        hideLoading();
    }

    @Override
    public void setBgmCropEnabled(boolean active) {
        // A disabled crop entry is dimmed to half alpha so its state is visible.
        editMusicLayout.setEnabled(active);
        if (active) {
            editMusicLayout.setAlpha(1.f);
        } else {
            editMusicLayout.setAlpha(0.5f);
        }
    }

    @Override
    public void setPlayToggleEnabled(boolean active) {
        // The voice control entry is dimmed in the same way, to 0.5 alpha when disabled.
        voiceControlLayout.setEnabled(active);
        if (active) {
            voiceControlLayout.setAlpha(1.f);
        } else {
            voiceControlLayout.setAlpha(0.5f);
        }
    }

    @Override
    public void showMusicCover(String filePath) {

        // An empty path leaves the current music icon unchanged.
        if (StringUtils.isEmpty(filePath)) return;
        ImageLoader.getInstance()
            .builder()
            .with(this)
            .asIcon()
            .load(filePath)
            .into(addMusicIcon).show();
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
    public void setMuted(boolean muted) {
        // While muted, the cover image is shown and loaded from the presenter's firstFrameFile.
        // Unmuting hides it with GONE and does not reload anything.
        coverImage.setVisibility(muted ? View.VISIBLE : View.GONE);
        if (muted) {
           ImageLoader.getInstance().builder().with(this).asCover().load(((ContentEditPresenter) presenter).firstFrameFile).into(coverImage).show();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Hands each new intent to the presenter's updateBgm.
        super.onNewIntent(intent);
        ((ContentEditPresenter) presenter).updateBgm(intent);
    }

    /**
     * Index 1 selects the voice tab and index 2 the cover tab; any other value changes nothing.
     */
    private void switchTab(int tabIndex) {
        if (tabIndex == 1) {
            voiceTab.select();
            coverTab.deselect();
        } else if (tabIndex == 2) {
            voiceTab.deselect();
            coverTab.select();
        }
    }

    /* General methods */

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Re-Edit For Draft Transform...
     **/
    public boolean isReEdit() {
        // 105 comes from the "KEY_TYPE_GO_CONTENT_EDIT" extra read in buildPresenter.
        return contentEditType == 105;
    }

    public boolean canReturnToDraft() {
        // Returns true when there is no draft or no publishDraftBean, or when
        // publishDraftBean.fromType is 1002. For example, a fromType of 1001 returns false, so
        // onBackPressed shows the give-up dialog.
        if(null == videoDraft || null == videoDraft.publishDraftBean) return true;
        if(videoDraft.publishDraftBean.fromType == 1002) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 再编辑情况下，放弃编辑的确认框
     * */
    private void showGiveUpDialog() {
        // The dialog is built once and reused; its owner and event tag are set again before each
        // show. Confirm finishes without opening the draft, and no cancel callback is set here.
        if (null == giveUpDialog) {
                giveUpDialog = new AlertDialog(this);
                giveUpDialog.setDialogTitle(getString(R.string.record_dialog_alert_give_up_re_edit))
                    .setConfirmText(getString(R.string.record_dialog_alert_confirm_text))
                    .setCancelText(getString(R.string.record_dialog_alert_cancle_text))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override
                        public void onAction(AlertDialog alertDialog) {
                            finish();
                        }
                    });
            }
        giveUpDialog.setOwner(this);
        giveUpDialog.setEventTag("alert_dialog");
        giveUpDialog.show();
    }

    @Override
    public MvpView getPageContract() {
        // The activity itself serves as the view contract the presenter talks to.
        return this;
    }

    @Override
    public String getPageName() {
        return "content_edit";
    }

    @Override
    public AbsPresenter createPresenter() {
        // Delegates to buildPresenter, which also fills contentEditType and videoDraft as a side
        // effect.
        return buildPresenter();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isStatusBarVisible() {
        return true;
    }
}
