/*
 * Drives a looping filter picker. The view gets the filter list and a large starting level, and
 * any level maps back to a filter by taking it modulo the list size. selectFilter applies the
 * chosen filter's magic filter type to the view and posts it as a filter action. onFilterChange
 * mirrors filter actions from other presenters by moving the view to the matching level.
 * loadFilters must run first, since both other methods return early while filterList is null.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.action.on.OnBeautyFilterChangeAction;
import cn.com.garmetra.lib.base.bean.record.BeautyFilterChangeBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.module.record.contract.FilterView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.sinavideo.IVideoSdkShortVideo;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFilterPresenter extends BaseBiuBiuPresenter<FilterView> {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Multiplied by the list size to give levels far above zero, so scrolling backward from the
     * start stays positive.
     */
    private int filterStride = 10000;
    private List<BeautyFilterType> filterList;

    @Override
    public void attachView(FilterView view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2365, new Class[]{FilterView.class}, void.class).isSupported) {
            return;
        }
        super.attachView(view);
    }

    public void loadFilters() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2366, new Class[0], void.class).isSupported) {
            return;
        }
        filterList = new ArrayList<>();
        for (BeautyFilterType type : BeautyFilterType.values()) {
            filterList.add(type);
        }
        int loopStartLevel = 0;
        if (filterList.size() > 1) {
            // For example, 5 filters start at level 50000, and 50000 % 5 = 0 selects the first
            // filter; a single filter starts at 0.
            loopStartLevel = filterList.size() * filterStride;
        }
        view.showFilters(filterList, loopStartLevel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChange(OnBeautyFilterChangeAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 2367, new Class[]{OnBeautyFilterChangeAction.class}, void.class).isSupported) {
            return;
        }
        if (null == action) {
            return;
        }
        if (null == filterList) {
            return;
        }
        // Skips actions this presenter posted itself.
        if (action.getTagId() == getPresenterKey()) {
            return;
        }

        BeautyFilterChangeBean bean = (BeautyFilterChangeBean) action.getData();
        if (bean != null && bean.data != null) {
            int realPosition = 0;
            for (int i = 0; i < filterList.size(); i++) {
                // Compares enum identity; if no filter matches, realPosition stays 0, the first
                // filter.
                if (bean.data == filterList.get(i)) {
                    realPosition = i;
                }
            }
            // For example, with 5 filters and a match at index 2 this sets level 50002, which
            // selectFilter maps back to 50002 % 5 = 2.
            view.setFilterLevel(realPosition + filterStride * filterList.size());
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    public void selectFilter(int level) {
        if (PatchProxy.proxy(new Object[]{new Integer(level)}, this, changeQuickRedirect, false, 2368, new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        if (null == filterList) {
            return;
        }
        if (filterList.size() > 1) {
            // The modulo is taken only for lists of more than one filter, so with a single filter
            // any level other than 0 fails the range check. A negative level keeps its sign under
            // %, for example -3 % 5 = -3, and is ignored.
            level = level % filterList.size();
        }
        if (level < 0 || level >= filterList.size()) {
            return;
        }
        BeautyFilterType type = filterList.get(level);
        IVideoSdkShortVideo.eMagicFilterType magicFilterType = type.magicFilterType;
        view.setMagicFilter(magicFilterType);

        BeautyFilterChangeBean<BeautyFilterType> bean = new BeautyFilterChangeBean<>(type);
        ServiceRegistry.getInstance().post(
                OnBeautyFilterChangeAction.newAction(getPresenterKey(), "TYPE_ON", bean)
        );
    }
}
