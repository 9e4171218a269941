/*
 * Drives the search page. doSearch checks the text and dispatches an OnGoSearchAction carrying
 * term, type and hide-tab flag. It then collapses the category list and stores the term in
 * history. searchWithHideTab is the entry point for category rows and takes the hide-tab value
 * from the view. Any OnGoSearchAction received on the main thread switches the page to results. A
 * successful OnMusicEditPublishSuccessAction whose target page is "musicHome" closes the page.
 */
package cn.com.garmetra.module.search.presenter;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnGoSearchAction;
import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishSuccessAction;
import cn.com.garmetra.lib.base.bean.on.OnGoSearchBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.ISearchService;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.contract.SearchView;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPresenter extends BaseBiuBiuPresenter<SearchView>{
    private ISearchService searchService = getService(ISearchService.class);

    public void searchWithHideTab(String content, int type) {
        // The hide-tab value is read from the view on every call, so callers that only know term
        // and type still forward the page's setting.
        doSearch(content, type, view.getHideTab());
    }

    public void doSearch(String content, int type, String should_hide_tab) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.search_content_empty);
            return;
        }
        OnGoSearchBean bean = new OnGoSearchBean(content, type, should_hide_tab);
        OnGoSearchAction action = new OnGoSearchAction(getTag(), bean);
        ServiceRegistry.getInstance().dispatch(action);
        // Suggestions are collapsed right after dispatch, before the term is written to history.
        view.hideCategory();
        searchService.addSearchHistory(content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchContentChange(OnGoSearchAction action) {
        if (action != null) {
            // Any OnGoSearchAction, whichever presenter dispatched it, hides the suggestions and
            // brings the result fragment forward.
            view.hideCategory();
            view.showResultPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPublishMisicSuccess(OnMusicEditPublishSuccessAction action){
        if(action !=null && action.isSuccess()){
            // Only the "musicHome" target closes the page; other successful publishes leave it
            // open.
            if(action.getData().getWillOpenPage().equals("musicHome")){
                view.close();
            }
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
