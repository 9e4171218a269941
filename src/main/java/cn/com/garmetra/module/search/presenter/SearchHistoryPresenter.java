/*
 * Backs the history panel: it reads, removes and clears saved search terms through ISearchService,
 * and can start a search from a history entry. search rejects empty text with a toast. Otherwise
 * it wraps term, type and hide-tab flag in an OnGoSearchBean, dispatches it as an
 * OnGoSearchAction, and only then records the term. Each OnGoSearchAction delivered on the main
 * thread schedules a history redraw 500 ms later, guarded twice by view attachment.
 */
package cn.com.garmetra.module.search.presenter;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnGoSearchAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.on.OnGoSearchBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.ISearchService;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.contract.SearchHistoryView;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchHistoryPresenter extends BaseBiuBiuPresenter<SearchHistoryView>{
    /**
     * Resolved once when the presenter is built; every history call below uses this same service
     * instance.
     */
    private ISearchService searchService = getService(ISearchService.class);

    public List<String> getHistory() {
        return searchService.getSearchHistory();
    }

    /**
     * position is forwarded unchanged, and the service decides which entry that index refers to.
     */
    public void removeHistory(int position) {
        searchService.removeSearchHistory(position);
    }

    public void clearHistory() {
        searchService.clearSearchHistory();
    }


    /**
     * 开始搜索
     * @param content 搜索词
     * @param type 搜索类型
     */
    public void search(String content, int type, String should_hide_tab) {
        // Null or empty text shows a toast and stops, so nothing is dispatched and no blank entry
        // is stored in history.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.search_content_empty);
            return;
        }
        OnGoSearchBean bean = new OnGoSearchBean(content, type, should_hide_tab);
        OnGoSearchAction action = new OnGoSearchAction(getTag(), bean);
        ServiceRegistry.getInstance().dispatch(action);
        // Recorded after the dispatch returns, so history only gains terms that passed the empty
        // check.
        searchService.addSearchHistory(content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchContentChange(OnGoSearchAction action) {
        // No attached view means nothing to refresh, so the event is ignored.
        if (!isViewAttached()) {
            return;
        }
        if (action != null) {
            // Posting with a 500 ms delay pushes the redraw past the current main-thread work,
            // including a search call that saves its term after dispatching.
            AppContext.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view can detach during the wait, so attachment is checked again before
                    // view is used.
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showHistory();
                }
            }, 500);
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
