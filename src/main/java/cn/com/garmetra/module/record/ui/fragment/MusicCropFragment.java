/*
 * Lets the user choose which stretch of a music track to use by scrolling a waveform list under a
 * fixed crop line. showMusicList fills the list and hooks its scroll callbacks to the presenter's
 * play range, and setProgress moves playback progress on the list. The host's MusicCropListener
 * hears onReady when views are bound, then onScrollStarted on each scroll update, and finally the
 * presenter's crop start and end on completion or a back press. The crop line is positioned by a
 * delayed layout step that runs after the view has a measured width.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.ui.anim.view.music.CustomCutMusicItemView;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicItem;
import cn.com.garmetra.lib.ui.anim.view.music.CutMusicRecycleView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.MusicView;
import cn.com.garmetra.module.record.presenter.MusicCropPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

/**
 * description: 音乐裁剪
 *
 */
@Route(path = "/record/musicCrop")
public class MusicCropFragment extends BaseBiuBiuFragment implements View.OnClickListener, MusicView{
    /**
     * Host callbacks; a listener set after bindViewEvents misses onReady.
     */
    public interface MusicCropListener{
        void onCropComplete(int start, int end);
        void onBackClicked();
        void onScrollStarted();
        void onReady();
    }

    private Activity activity;
    private SNImageView backButton, completeButton, cropLine;
    private CutMusicRecycleView musicRecycler;
    private SNTextView startTimeText;
    private MusicCropListener listener;

    @Override
    public String getPageName() {
        return "content_edit_edit_music";
    }

    @Override
    public AbsPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_crop_music;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void bindViewEvents(View view) {
        activity = getActivity();
        backButton = view.findViewById(R.id.iv_record_music_crop_back);
        startTimeText = view.findViewById(R.id.tv_record_music_crop_start_time);
        cropLine = view.findViewById(R.id.iv_record_crop_line);
        musicRecycler = view.findViewById(R.id.recycler_record_crop_music);
        completeButton = view.findViewById(R.id.iv_record_crop_music_complete);
        completeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // onReady fires before the presenter loads its arguments, so the host hears it before any
        // music list is shown.
        if(listener != null){
            listener.onReady();
        }
        ((MusicCropPresenter) presenter).loadArguments();

        // The 300 ms delay lets cropLine be measured first, because alignCropLine subtracts its
        // width.
        cropLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                alignCropLine();
            }
        }, 300);
    }

    public MusicCropPresenter createPresenter() {
        return new MusicCropPresenter();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // The crop bounds are read from the presenter at click time, so they reflect the last
        // range set by scrolling.
        if(id == R.id.iv_record_crop_music_complete){
            if(listener != null){
                listener.onCropComplete(((MusicCropPresenter) presenter).getCropStartDuration(), ((MusicCropPresenter) presenter).getCropEndDuration());
            }
        }else if(id == R.id.iv_record_music_crop_back){
            if(listener != null){
                listener.onBackClicked();
            }
        }
    }

    @Override
    public void showMusicList(List<CutMusicItem> list, int currentPosition, int playerState) {
        // Width, padding and range are set before setItems, so the new items are laid out with
        // them. The range runs from 0 to AppConfig.screenWidth.
        musicRecycler.setDataAndItemWidth(currentPosition, playerState);
        musicRecycler.setPaddingWidth(0);
        musicRecycler.setCropRange(0, AppConfig.screenWidth);
        musicRecycler.setItems(list, R.layout.item_record_music_crop);

        // Every progress change calls onScrollStarted, not just the first, and then passes the new
        // start and end x positions to the presenter.
        musicRecycler.setScrollChangedListener(new CutMusicRecycleView.ScrollChangedListener() {
            @Override
            public void onProgressChanged(float startx,float endx) {
                if(listener != null){
                    listener.onScrollStarted();
                }
                ((MusicCropPresenter) presenter).setPlayRange(startx, endx);
            }

            @Override
            public void onCropChanged(int currentValue, int maxValue) {

            }
        });

        // Posting defers the progress update until the list has processed the items just set.
        musicRecycler.post(new Runnable() {
            @Override
            public void run() {
                musicRecycler.updateCropProgress();
            }
        });
    }

    @Override
    public void setMusicName(String musicName) {
        // The music name is inserted into a formatted string resource; the view id suggests start
        // time, but the argument is the name.
        startTimeText.setText(getString(R.string.record_crop_music_start_time, musicName));
    }

    @Override
    public void setProgress(float progress) {
        musicRecycler.setProgress(progress);
    }

    public void setListener(MusicCropListener listener) {
        this.listener = listener;
    }

    private void alignCropLine(){
        int itemWidth = AppConfig.getScreenWidth() / CustomCutMusicItemView.waveRatios.length;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLine.getLayoutParams();
        float fixWidth = (itemWidth * CustomCutMusicItemView.defaultLineWidthPer - cropLine.getWidth()) / 2f;
        layoutParams.leftMargin = (int) (itemWidth * 2 + fixWidth);
        cropLine.setLayoutParams(layoutParams);
        // The line is only made visible once placed, so it never shows at its layout default
        // position.
        cropLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Only defers to the base class; no playback pause or resume happens here.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
