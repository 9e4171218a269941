/*
 * Volume panel with two seek bars, one for video sound and one for background music, whose
 * behaviour depends on an edit type code held by the presenter. applyParams sets which bars can be
 * dragged and their starting levels per code, onProgressChanged routes live changes to the host
 * callback or to the presenter, and the complete button sends both levels to the host. Codes 100,
 * 101 and 102 drive the bars; in 102 the levels are placed and confirmed in swapped order, and 103
 * locks both bars.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.ParamView;
import cn.com.garmetra.module.record.presenter.VoiceControlPresenter;
import cn.com.garmetra.module.record.widget.RecordSeekBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.widgets.base.view.SNImageView;

@Route(path = "/record/voiceControl")
public class VoiceControlFragment extends BaseBiuBiuFragment<VoiceControlPresenter> implements
        View.OnClickListener, ParamView, RecordSeekBar.SeekBarChangeListener {

    private RecordSeekBar videoMusicSeekBar;

    private RecordSeekBar bgMusicSeekBar;

    private SNImageView completeButton;

    private SNImageView backButton;

    /**
     * Host hooks; every call to it is skipped while it is null.
     */
    private VoiceControlCallback callback;

    private Activity activity;

    @Override
    public VoiceControlPresenter providePresenter() {
        return new VoiceControlPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_voice_control;
    }

    /**
     * Views and listeners are wired before loadArguments so the bars exist when parameters are
     * applied.
     */
    @Override
    public void initViews(View view) {
        activity = getActivity();

        videoMusicSeekBar = view.findViewById(R.id.sb_record_video_music);

        backButton = view.findViewById(R.id.iv_record_voice_control_back);
        bgMusicSeekBar = view.findViewById(R.id.sb_record_bg_music);

        completeButton = view.findViewById(R.id.iv_record_music_voice_complete);

        videoMusicSeekBar.setOnSeekBarChangeListener(this);
        bgMusicSeekBar.setOnSeekBarChangeListener(this);

        completeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        presenter.loadArguments();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Confirm only reports for codes 100, 101 and 102; other codes do nothing.
        if (viewId == R.id.iv_record_music_voice_complete) {
            if (callback != null) {
                if (presenter.editType == 100 ||
                        presenter.editType == 101) {
                    callback.onConfirm(videoMusicSeekBar.getCurrProgress(), bgMusicSeekBar.getCurrProgress());
                } else if (presenter.editType == 102) {
                    // In this mode the two bars are passed in swapped order
                    callback.onConfirm(bgMusicSeekBar.getCurrProgress(), videoMusicSeekBar.getCurrProgress());
                }
            }
        } else if (viewId == R.id.iv_record_voice_control_back) {
            if (callback != null) {
                callback.onVoiceControlDismiss();
            }
        }
    }

    /**
     * The video bar reaches the callback only in codes 100 and 101. The background bar sets the
     * presenter's volume in 101 and reaches the callback in 102; in other codes changes are
     * dropped.
     */
    @Override
    public void onProgressChanged(RecordSeekBar seekBar, float percent) {
        if (seekBar == videoMusicSeekBar) {
            if (callback != null && (presenter.editType == 101 ||
                    presenter.editType == 100)) {
                callback.onVolumeChanged(percent);
            }
        } else if (seekBar == bgMusicSeekBar) {
            if (presenter.editType == 101) {
                presenter.setVolume(percent);
            } else if (presenter.editType == 102 && callback != null) {
                callback.onVolumeChanged(percent);
            }
        }
    }

    @Override
    public String getPageName() {
        return "content_edit_control_voice";
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    /**
     * 100 unlocks only the video bar, 101 unlocks both and starts playback through the presenter,
     * 102 unlocks only the background bar and swaps the levels, 103 locks both and keeps their
     * current levels; unknown codes change nothing, and the host is told of the state change in
     * every case.
     */
    @Override
    public void applyParams(int editType, float videoMusicVolume, float bgMusicVolume, String bgMusic) {
        if (editType == 100) {
            videoMusicSeekBar.setCanDrag(true);
            bgMusicSeekBar.setCanDrag(false);
            setProgress(videoMusicVolume, bgMusicVolume);
        } else if (editType == 101) {
            videoMusicSeekBar.setCanDrag(true);
            bgMusicSeekBar.setCanDrag(true);
            presenter.startPlayback();
            setProgress(videoMusicVolume, bgMusicVolume);
        } else if (editType == 102) {
            videoMusicSeekBar.setCanDrag(false);
            bgMusicSeekBar.setCanDrag(true);
            setProgress(bgMusicVolume, videoMusicVolume);
        } else if (editType == 103) {
            videoMusicSeekBar.setCanDrag(false);
            bgMusicSeekBar.setCanDrag(false);
        }

        if (callback != null) {
            callback.onStateChanged();
        }
    }

    /**
     * The first argument goes to the video bar and the second to the background bar, whatever they
     * are called at the call site.
     */
    private void setProgress(float videoMusicVolume, float bgMusicVolume) {
        videoMusicSeekBar.setCurrProgress(videoMusicVolume);
        bgMusicSeekBar.setCurrProgress(bgMusicVolume);
    }

    public void setCallback(VoiceControlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    /**
     * In code 102 the swap in applyParams and the swap in onClick cancel, so onConfirm's arguments
     * line up with the video and background volumes given to applyParams.
     */
    public interface VoiceControlCallback {
        void onVolumeChanged(float percent);

        void onConfirm(float videoMusicVolume, float bgMusicVolume);

        void onVoiceControlDismiss();

        void onStateChanged();
    }
}
