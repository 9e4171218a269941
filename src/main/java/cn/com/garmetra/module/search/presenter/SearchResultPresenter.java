/*
 * Forwards every non-null OnGoSearchAction received on the main thread to the result view, passing
 * the bean that holds term, type and hide-tab flag.
 */
package cn.com.garmetra.module.search.presenter;

import cn.com.garmetra.lib.base.action.on.OnGoSearchAction;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.search.contract.SearchResultView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultPresenter extends BaseBiuBiuPresenter<SearchResultView>{
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchContentChange(OnGoSearchAction action) {
        if (action != null) {
            view.showResult(action.getData());
        }
    }

    /**
     * Returns true so the handler above can receive actions from the event bus.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }
}
