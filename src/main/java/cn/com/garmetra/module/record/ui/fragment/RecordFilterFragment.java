/*
 * Shows beauty filters as pages of a pager and turns page selection into a filter choice.
 * initViews asks the presenter to load filters, and showFilters, reached through FilterView,
 * builds the adapter with the current callback and jumps to the given index. Page selections go to
 * the presenter, while the FilterView methods setMagicFilter and setFilterLevel push changes back,
 * the magic filter being forwarded to the host callback.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.FilterPagerAdapter;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.module.record.contract.FilterView;
import cn.com.garmetra.module.record.presenter.RecordFilterPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sinavideo.IVideoSdkShortVideo;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.widgets.base.group.SNViewPager;

import java.util.List;

@Route(path = "/record/recordFilterFragment")
public class RecordFilterFragment extends BaseBiuBiuFragment<RecordFilterPresenter> implements
        ViewPager.OnPageChangeListener, FilterView {

    private SNViewPager viewPager;

    private Activity activity;

    private ViewGroup container;

    /**
     * Passed to the adapter when filters are shown, so setCallback must come before showFilters
     * for the adapter to receive it.
     */
    private FilterCallback callback;

    private FilterPagerAdapter adapter;

    @Override
    public RecordFilterPresenter providePresenter() {
        return new RecordFilterPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_filter;
    }

    @Override
    public void initViews(View view) {
        activity = getActivity();
        viewPager = view.findViewById(R.id.vp_record_filter);
        container = view.findViewById(R.id.ll_vp_record_filter_con);
        presenter.loadFilters();
    }

    /**
     * Each call builds a fresh adapter over the given list and selects index as the current page.
     */
    @Override
    public void showFilters(List<BeautyFilterType> filters, int index) {
        adapter = new FilterPagerAdapter(activity, filters, callback);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
    }

    /**
     * Only the selected position is forwarded; scroll progress and state are ignored.
     */
    @Override
    public void onPageSelected(int position) {
        presenter.selectFilter(position);
    }

    @Override
    public String getPageName() {
        return "record_filter";
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setMagicFilter(IVideoSdkShortVideo.eMagicFilterType eType) {
        if (callback != null) {
            callback.onMagicFilterSelected(eType);
        }
    }

    /**
     * Detaches the pager from its container, sets the same adapter again so pages are rebuilt,
     * selects the page at intensity and puts the pager back; the intensity value doubles as page
     * index.
     */
    @Override
    public void setFilterLevel(int intensity) {
        container.removeAllViews();
        //保证能刷新之前的intensity
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(intensity);
        container.addView(viewPager);
    }

    /**
     * Host hooks for touch events and for the magic filter picked.
     */
    public interface FilterCallback {

        void onTouch(MotionEvent event);

        void onMagicFilterSelected(IVideoSdkShortVideo.eMagicFilterType eType);
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
