/*
 * Builds the pick list of users for an assignment from recent chats, a paged following list and
 * paged search results, all gathered into one shared items list that the view displays.
 * loadRecentChats starts a chain: its result event adds a header row and the recent contacts, then
 * requests the first following page. That page's event appends another header and the followed
 * users. searchUsers instead clears the list on a fresh search and appends result pages. Service
 * replies arrive as event-bus actions handled on the main thread. A next cursor of "0" marks the
 * end of paging.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.action.on.OnAtChatRecentAction;
import cn.com.garmetra.lib.base.action.on.OnAtFollowListAction;
import cn.com.garmetra.lib.base.action.on.OnAtUserSearchAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.topicAt.AtRecentBean;
import cn.com.garmetra.lib.base.bean.record.topicAt.AtUserSearchBean;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.ITopicAssignService;
import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.AtView;

import com.sn.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignSomeOneListPresenter extends BaseBiuBiuPresenter<AtView> {

    /**
     * Service calls return nothing here. Their results come back as the three action types handled
     * below, each request tagged with getPresenterKey().
     */
    ITopicAssignService assignService = getService(ITopicAssignService.class);

    /**
     * One list holds recent, following and search rows alike, and this same instance is what
     * showAtItems receives.
     */
    List<AtItemBean> items = new ArrayList<>();

    // "-1" requests the first page, "0" marks that no further pages exist
    private String followCursor = "-1";

    /**
     * Follows the same "-1"/"0" convention as followCursor. Nothing in this class resets it to
     * "-1", so a caller uses setSearchCursor before starting a new search.
     */
    private String searchCursor = "-1";

    /**
     * Set when any page's next cursor is "0", and cleared only when searchUsers starts from "-1".
     */
    private boolean reachedEnd;

    /**
     * Becomes true after a non-empty following page or any successful search reply.
     */
    private boolean loaded;

    /**
     * Set on the first successful search and never cleared here.
     */
    private boolean searchLoaded;

    public void loadRecentChats() {
        // Recent chats are always requested from "-1", so only one page is ever fetched.
        assignService.loadRecentChats(getPresenterKey(), RequestParams.getInstance().getAuthUid(), "-1");
    }

    public List<AtItemBean> getItems() {
        return items;
    }

    public void searchUsers(String text) {
        // a new search starts from an empty list
        if ("-1".equals(searchCursor.trim())) {
            reachedEnd = false;
            loaded = false;
            items.clear();
            // The view is notified before the request so the old rows disappear while the search
            // is pending.
            view.notifyListChanged();
        }
        assignService.searchUsers(getPresenterKey(), text, searchCursor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnAtChatRecentAction action) {
        if (action.isSuccess()) {
            List<AtRecentBean> atRecentBeans = action.getAtRecentBeans();
            // The header row (flag "1") is added only when at least one recent contact came back.
            if (atRecentBeans.size() > 0) {
                AtItemBean recent = new AtItemBean();
                recent.setFlag("1");
                recent.setDescription(AppContext.getInstance().getString(R.string.record_publish_assign_recent_contact_person));
                items.add(recent);
                for (int i = 0; i < atRecentBeans.size(); i++) {
                    AtRecentBean atRecentBean = atRecentBeans.get(i);
                    AtItemBean atItemBean = new AtItemBean();
                    AtRecentBean.Friend friend = atRecentBean.getFriend();
                    atItemBean.setNick(friend.getNickname());
                    atItemBean.setDescription(friend.getDescription());
                    atItemBean.setImage(friend.getAvatar());
                    atItemBean.setUid(friend.getAuthUid());
                    items.add(atItemBean);
                }
            }
        } else {
            LogUtils.reportError(getPresenterKey() + AppContext.getInstance().getResources().getString(R.string.record_recent_error_sentry));
        }
        // Runs on success and on failure, so a failed recent-chat request still leads to the
        // following list.
        loadFollowPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnAtFollowListAction action) {
        if (action.isSuccess()) {
            List<AtItemBean> atItemBeans = action.getAtItemBeans();
            if (atItemBeans.size() > 0) {
                if ("-1".equals(followCursor)) {
                    AtItemBean recent = new AtItemBean();
                    recent.setFlag("1");
                    recent.setDescription(AppContext.getInstance().getString(R.string.record_publish_assign_person));
                    items.add(recent);
                }
                items.addAll(atItemBeans);
                followCursor = action.getNextCursor();
                // For example, a reply whose next cursor is "0" marks the end, so the view draws
                // the closing line.
                if ("0".equals(followCursor)) {
                    reachedEnd = true;
                    view.setShowLastItemLine(true);
                }
                loaded = true;
            } else {
                // On a later page the list already has rows, so the empty text is kept and
                // load-more is simply turned off.
                showError(AppContext.getInstance().getString(R.string.record_publish_assign_list_empty_text));
            }
        } else {
            showError(AppContext.getInstance().getString(R.string.record_publish_assign_list_net_error_text));
            LogUtils.reportError(getPresenterKey() + AppContext.getInstance().getResources().getString(R.string.record_attention_error_sentry));
        }
        ((AtView) view).showAtItems(items);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnAtUserSearchAction action) {
        if (action.isSuccess()) {
            searchLoaded = true;
            loaded = true;
            List<AtUserSearchBean> atUserSearchBeans = action.getAtUserSearchBeans();
            if (atUserSearchBeans.size() > 0) {
                List<AtItemBean> itemBeans = new ArrayList<>();
                for (int i = 0; i < atUserSearchBeans.size(); i++) {
                    AtUserSearchBean atUserSearchBean = atUserSearchBeans.get(i);
                    AtItemBean atItemBean = new AtItemBean();
                    UserInfo userInfo = atUserSearchBean.getUserInfo();
                    atItemBean.setNick(userInfo.getNickname());
                    atItemBean.setDescription(userInfo.getDescription());
                    atItemBean.setImage(userInfo.getAvatar());
                    atItemBean.setUid(userInfo.getAuthUid());
                    itemBeans.add(atItemBean);
                }
                items.addAll(itemBeans);
                if (items.isEmpty() && "-1".equals(searchCursor)) {
                    view.setEmptyText(AppContext.getInstance().getString(R.string.record_publish_assign_search_empty));
                    ((AtView) view).showAtItems((List) null);
                    return;
                }
                // The cursor advances only after the results are appended, so the next searchUsers
                // call continues from this page.
                searchCursor = action.getNextCursor();
                if ("0".equals(searchCursor)) {
                    reachedEnd = true;
                    view.setShowLastItemLine(true);
                }
            } else {
                // An empty first search page leaves items empty, so showError shows this text as
                // the empty state.
                showError(AppContext.getInstance().getString(R.string.record_publish_assign_search_empty));
            }
        } else {
            showError(AppContext.getInstance().getString(R.string.record_publish_assign_list_net_error_text));
            LogUtils.reportError(getPresenterKey() + AppContext.getInstance().getResources().getString(R.string.record_search_error_sentry));
        }
        ((AtView) view).showAtItems(items);
    }

    /**
     * Turns load-more off and shows the last-item line. The message replaces the content only when
     * no rows exist, so rows from earlier pages stay visible after a later page fails.
     */
    private void showError(String message) {
        view.setLoadMoreEnabled(false);
        view.setShowLastItemLine(true);
        if (items.isEmpty()) {
            view.setEmptyText(message);
        }
    }

    public void loadFollowPage() {
        assignService.loadFollowingList(getPresenterKey(), RequestParams.getInstance().getAuthUid(), followCursor);
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isSearchLoaded() {
        return searchLoaded;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Passing "-1" makes the next searchUsers call clear the list and reset reachedEnd and loaded.
     */
    public void setSearchCursor(String cursor) {
        searchCursor = cursor;
    }
}
