/*
 * Shows a video cover picker: a large preview and a strip of six thumbnails, which the presenter
 * fills frame by frame through showFrame, with index 0 also setting the preview. Dragging the
 * CoverSelectView calls back with a progress value, and the fragment asks the presenter for the
 * frame at that point and shows it in the preview. The complete button asks the presenter to build
 * the cover, which comes back through onCoverReady to the host's CoverEditListener. Back (or
 * close) cancels the presenter's thumbnail work before telling the host. The listener is optional,
 * and each callback to it is skipped while it is null.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.FrameView;
import cn.com.garmetra.module.record.presenter.CoverEditPresenter;
import cn.com.garmetra.module.record.widget.CoverSelectView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 封面编辑
 *
 */
@Route(path = "/record/coverEdit")
public class CoverEditFragment extends BaseBiuBiuFragment implements View.OnClickListener, FrameView, CoverSelectView.TouchListener {
    /**
     * Host-side callbacks, set through setListener; onCoverSelected receives the string the
     * presenter passes to onCoverReady.
     */
    public interface CoverEditListener{
        void onCoverSelected(String cover);
        void onClose();
    }

    private Activity activity;
    private SNImageView backButton, completeButton;
    private SNImageView coverImage;
    private SNLinearLayout imageContainer;
    private CoverSelectView coverSelectView;
    /**
     * The six strip views built in bindViewEvents; showFrame writes only to indexes below this
     * list's size.
     */
    private List<SNImageView> thumbnails;
    private CoverEditListener listener;

    @Override
    public String getPageName() {
        return "content_edit_cover_select";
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
        return R.layout.fragment_record_cover_edit;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * Views and click and touch listeners are wired first, and the thumbnail strip is built next.
     * Only then does the presenter load its arguments, so frames it delivers find every view in
     * place.
     */
    @Override
    public void bindViewEvents(View view) {
        activity = getActivity();
        backButton = view.findViewById(R.id.iv_record_cover_back);
        completeButton = view.findViewById(R.id.iv_record_cover_complete);
        coverImage = view.findViewById(R.id.iv_show_cover);
        coverSelectView = view.findViewById(R.id.cover_select_view);
        imageContainer = view.findViewById(R.id.ll_images);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        coverSelectView.setOnTouchCoverListener(this);

        thumbnails = new ArrayList<>();
        // Each view gets weight 1, so the container splits its length equally among the six
        // thumbnails.
        for(int i = 0; i < 6; i ++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            SNImageView imageView = new SNImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageContainer.addView(imageView, params);
            thumbnails.add(imageView);
        }

        ((CoverEditPresenter) presenter).loadArguments();
    }

    public CoverEditPresenter createPresenter() {
        return new CoverEditPresenter();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO analytics agent before the click is handled.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if(id == R.id.iv_record_cover_back){
            close();
        }else if(id == R.id.iv_record_cover_complete){
            ((CoverEditPresenter) presenter).createVideoCover();
        }
    }

    public void setListener(CoverEditListener listener) {
        this.listener = listener;
    }

    /**
     * Frame 0 fills both the preview and the first thumbnail. A pos of 6 or more is ignored, and
     * any exception while setting a bitmap is logged rather than thrown.
     */
    @Override
    public void showFrame(Bitmap bitmap, int pos) {
        try{
            if(pos == 0){
                coverImage.setImageBitmap(bitmap);
            }
            if(pos < thumbnails.size()){
                thumbnails.get(pos).setImageBitmap(bitmap);
            }
        }catch (Exception e){
            LogUtils.e(e);
            e.printStackTrace();
        }
    }

    @Override
    public void showCoverLoading() {
        showLoadingDialog(false);
    }

    @Override
    public void hideCoverLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void setCompleteEnabled(boolean isEnable) {
        // When disabled, the button is dimmed to 30% opacity as well as made unclickable.
        if(isEnable){
            completeButton.setAlpha(1f);
            completeButton.setEnabled(true);
        }else {
            completeButton.setAlpha(0.3f);
            completeButton.setEnabled(false);
        }
    }

    @Override
    public void onCoverReady(String title) {
        if(listener != null){
            listener.onCoverSelected(title);
        }
    }

    /**
     * Called repeatedly while dragging; a null or recycled bitmap leaves the current preview
     * unchanged.
     */
    @Override
    public void onCoverMove(float progress) {
        LogUtils.d("CoverEditFragment", "progress:" + progress);
        Bitmap bitmap = ((CoverEditPresenter) presenter).getFrameAt(progress);
        if(bitmap != null && !bitmap.isRecycled()){
            coverImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCoverRelease(float progress) {

    }

    /**
     * Thumbnail extraction is cancelled before the host is notified, so no frames are pushed into
     * this fragment after it is closed.
     */
    public void close(){
        ((CoverEditPresenter) presenter).cancelVideoThumbs();
        if(listener != null){
            listener.onClose();
        }
    }
}
