/*
 * Full-screen pager that previews album images and keeps the user's picks, with no toolbar shown.
 * initView registers the page listener and asks PicPreviewPresenter to show the preview. The
 * presenter answers through showSelection, which builds the adapter from the album list and the
 * selected list and then jumps to the start position. A back press and a tap on an image both
 * close the page and post the adapter's current picks through ServiceRegistry as an
 * OnSelectImageChangeAction.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnSelectImageChangeAction;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.ImagePreviewAdapter;
import cn.com.garmetra.module.record.contract.ImageSelectView;
import cn.com.garmetra.module.record.presenter.PicPreviewPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.bean.ImageItem;
import com.sn.lib.widgets.base.group.SNViewPager;

import java.util.List;

/**
 * 图片预览
 */
@Route(path = "/record/picPreview")
public class PicPreviewActivity extends BaseBiuBiuActivity implements ViewPager.OnPageChangeListener, ImagePreviewAdapter.PreviewTapListener, ImageSelectView {
    private SNViewPager viewPager;
    /**
     * Stays null until showSelection runs, which is why closeAndNotify checks it before reading
     * the picks.
     */
    private ImagePreviewAdapter previewAdapter;

    @Override
    public AbsPresenter createPresenter() {
        return buildPresenter();
    }

    public PicPreviewPresenter buildPresenter() { return new PicPreviewPresenter(); }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_pic_preview;
    }

    @Override
    public void initView(View rootView) {
        viewPager=rootView.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        ((PicPreviewPresenter) presenter).showPreview();
    }

    @Override
    public void setupToolbar(Toolbar toolbar, TextView centerTitle, TextView rightTitle) {
        // The preview fills the whole screen, so the toolbar is hidden rather than filled in.
        hideToolbar();

    }

    @Override
    public MvpView getView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "pic_preview";
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {

    }

    public void onPageScrollStateChanged(int state) {

    }

    /****
     * {@link ImageSelectView}
     ****/
    @Override
    public void showSelection(List<ImageItem> albums, List<ImageItem> selectedImages, int position) {
        previewAdapter = new ImagePreviewAdapter(this, albums);
        previewAdapter.setSelectedImages(selectedImages);
        previewAdapter.setPreviewListener(this);
        viewPager.setAdapter(previewAdapter);
        // Moves the pager only for positions from 1 to albums.size()-1: position 0 is already
        // where a new adapter starts, and negative or too-large values leave the pager on the
        // first image. With 5 images, position 4 opens the last one, while 5 stays on the first.
        if(position < albums.size() && position > 0){
            viewPager.setCurrentItem(position);
        }
    }

    /****
     * {@link ImagePreviewAdapter.PreviewTapListener}
     ****/
    @Override
    public void onBackPressed() {
        closeAndNotify();
    }

    @Override
    public void onPreviewTap() {
        closeAndNotify();
    }

    private void closeAndNotify(){
        // The page finishes first and the picks are posted afterwards; the two empty strings are
        // passed as the action's first two arguments.
        finish();
        if(previewAdapter != null){
            ServiceRegistry.getInstance().post(OnSelectImageChangeAction.newAction("", "", previewAdapter.getSelectedImages()));
        }else{
            // If the presenter never delivered a selection, nothing is posted and only a log line
            // is written.
            LogUtils.log("PicPreviewActivity close mAdapter==null");
        }

    }

    @Override
    public void onBaseClick(View v) {

    }
}
