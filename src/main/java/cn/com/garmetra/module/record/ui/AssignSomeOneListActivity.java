/*
 * Lets the user pick one person from a paged list, starting with recent chats and optionally
 * narrowed by a typed search, and reports the pick in two ways. A tapped item is returned as the
 * activity result, as a Bundle stored under "assignBundle" that holds the bean under "assignBean",
 * and is also dispatched through ServiceRegistry as an OnSelectAtUserAction. Leaving by the home
 * button dispatches the action with a null bean; leaving any other way makes onDestroy dispatch a
 * bare action, with resultDelivered keeping that from happening twice. The presenter owns the item
 * list and paging state and calls back through the AtView methods, while the page listener decides
 * after each load whether to fetch more search results or the next follow page.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnSelectAtUserAction;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.AtItemAdapter;
import cn.com.garmetra.module.record.presenter.AssignSomeOneListPresenter;
import cn.com.garmetra.module.record.contract.AtView;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.view.SNEditText;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.base.PageListener;
import com.sn.lib.widgets.page.recycler.FamiliarRecyclerView;
import com.sn.lib.widgets.page.recycler.PageRecyclerView;

import java.util.List;

@Route(path = "/record/assignSomeOne")
public class AssignSomeOneListActivity extends BaseBiuBiuActivity implements AtItemAdapter.AtItemClickListener,
        AtView {
    /**
     * Hook checked by PatchProxy.proxy at the top of each patchable method; a supported result
     * skips the method's own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private SNTextView searchButton;

    private SNEditText searchEditText;
    private SNTextView emptyView;
    private PageRecyclerView recyclerView;
    private AtItemAdapter adapter;
    /**
     * Set by finishWithSelection; once true, onDestroy does not dispatch a second action.
     */
    private boolean resultDelivered = false;

    @Override
    public AbsPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public MvpView getView() {
        return this;
    }

    /**
     * Returns the patch's presenter when PatchProxy reports the call as supported, otherwise a new
     * AssignSomeOneListPresenter.
     */
    public AssignSomeOneListPresenter buildPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2479, new Class[0],
                AssignSomeOneListPresenter.class);
        if (result.isSupported) {
            return (AssignSomeOneListPresenter) result.result;
        }
        return new AssignSomeOneListPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_assign_some_one_list;
    }

    @Override
    public String getPageName() {
        return "friend";
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2480, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        searchButton = (SNTextView) view.findViewById(R.id.tv_record_at_list_search);
        searchEditText = (SNEditText) view.findViewById(R.id.et_record_at_user_edit);
        emptyView = (SNTextView) view.findViewById(R.id.tv_record_at_list_empty);
        recyclerView = (PageRecyclerView) view.findViewById(R.id.rl_record_list_recycler);

        // onBaseClick acts on this button's id to start a search.
        searchButton.setOnClickListener(this);

        // initList must build the adapter before loading starts, since showAtItems and
        // notifyListChanged use it.
        initList();
        ((AssignSomeOneListPresenter) presenter).loadRecentChats();
    }

    public void initList() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2481, new Class[0], void.class).isSupported) {
            return;
        }
        // The adapter takes the list from the presenter's getItems, so later presenter updates are
        // shown by notifyDataSetChanged calls rather than by passing new data; the two layouts
        // serve the adapter's two item kinds.
        adapter = new AtItemAdapter(((AssignSomeOneListPresenter) presenter).getItems(), this,
                R.layout.item_record_publish_list_assign_type1, R.layout.item_record_publish_list_assign_type2);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        ((FamiliarRecyclerView) recyclerView.content).setLayoutManager(new LinearLayoutManager(this));
        // Load-more starts on; onLoadComplete turns it off at the end of the data and a new search
        // turns it back on.
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setEnabled(false);
        recyclerView.setOnPageListener(new PageListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onRefresh() {

            }

            // Does nothing until the presenter reports a load; after that it stops paging at the
            // end or requests the next page of the current mode.
            @Override
            public void onLoadComplete() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2493, new Class[0],
                        void.class).isSupported) {
                    return;
                }
                AssignSomeOneListPresenter listPresenter = (AssignSomeOneListPresenter) presenter;
                if (listPresenter.isLoaded()) {
                    if (listPresenter.isReachedEnd()) {
                        recyclerView.setLoadMoreEnable(false);
                    } else {
                        // Search mode fetches the next search page, otherwise the next follow page
                        // is loaded.
                        if (listPresenter.isSearchLoaded()) {
                            // Reads the box's text now, so if the user edited it without pressing
                            // search, the next page is fetched for the new text.
                            listPresenter.searchUsers(searchEditText.getText().toString());
                        } else {
                            listPresenter.loadFollowPage();
                        }
                    }
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onFocusChange(View view, boolean hasFocus) {
                VdsAgent.onFocusChange(this, view, hasFocus);
                if (PatchProxy.proxy(new Object[]{view, new Byte(hasFocus ? (byte) 1 : (byte) 0)}, this,
                        changeQuickRedirect, false, 2494, new Class[]{View.class, boolean.class},
                        void.class).isSupported) {
                    return;
                }
                // The hint is cleared while the box has focus and restored when focus leaves.
                if (hasFocus) {
                    searchEditText.setHint("");
                } else {
                    searchEditText.setHint(getString(R.string.record_publish_assign_someone_edit));
                }
            }
        });
    }

    @Override
    public void setupToolbar(Toolbar toolbar, TextView mTitle, TextView mTitleExtra) {
        if (PatchProxy.proxy(new Object[]{toolbar, mTitle, mTitleExtra}, this, changeQuickRedirect, false, 2482,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
            return;
        }
        mTitle.setText(R.string.record_publish_assign_some_one_title);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 2483,
                new Class[]{MenuItem.class}, boolean.class);
        if (result.isSupported) {
            boolean handled = (Boolean) result.result;
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
        final int id = item.getItemId();
        // Returns true without the base handler; no setResult is called here, so the caller gets
        // the default cancelled result while listeners receive an action with a null bean.
        if (id == android.R.id.home) {
            finishWithSelection(null);
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        } else {
            boolean handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
    }

    @Override
    public void onBaseClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2484, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        if (view.getId() == R.id.tv_record_at_list_search) {
            // Empty text only shows a toast and leaves the list as it is.
            if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                // Hides the separator under the current last row; with 10 items, position 9 is
                // redrawn.
                adapter.setShowLastItemLine(false);
                adapter.notifyItemChanged(((AssignSomeOneListPresenter) presenter).getItems().size() - 1);
                ((AssignSomeOneListPresenter) presenter).setSearchCursor("-1");
                // Re-enables paging, which onLoadComplete may have turned off when the previous
                // list reached its end.
                recyclerView.setLoadMoreEnable(true);
                KeyboardUtils.hideSoftInput(searchButton);
                ((AssignSomeOneListPresenter) presenter).searchUsers(searchEditText.getText().toString());
            } else {
                // Shown when the search box holds no text.
                ToastUtils.show(R.string.record_publish_assign_list_search_content_empty);
            }
        }
    }

    @Override
    public void showAtItems(List<AtItemBean> items) {
        if (PatchProxy.proxy(new Object[]{items}, this, changeQuickRedirect, false, 2485, new Class[]{List.class},
                void.class).isSupported) {
            return;
        }
        // An empty result swaps the list for the empty view, whose text comes from setEmptyText.
        if (RecordUtils.isCollectionNotEmpty(items)) {
            // Non-empty results show the list and redraw it from the presenter's items.
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyText(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2486, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        emptyView.setText(key);
    }

    @Override
    public void notifyListChanged() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2487, new Class[0], void.class).isSupported) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The flag is passed straight through, so true enables load-more despite the parameter's name.
     */
    @Override
    public void setLoadMoreEnabled(boolean empty) {
        if (PatchProxy.proxy(new Object[]{new Byte(empty ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2488,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        recyclerView.setLoadMoreEnable(empty);
    }

    @Override
    public void setShowLastItemLine(boolean show) {
        if (PatchProxy.proxy(new Object[]{new Byte(show ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2489,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        // Forwards to the adapter without a redraw; callers need a notify call to see the change.
        adapter.setShowLastItemLine(show);
    }

    @Override
    public void onAtItemClick(AtItemBean atItemBean) {
        if (PatchProxy.proxy(new Object[]{atItemBean}, this, changeQuickRedirect, false, 2490,
                new Class[]{AtItemBean.class}, void.class).isSupported) {
            return;
        }
        atItemBean.setNick(atItemBean.getNick());
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        // The bean is nested in a Bundle, so a caller reads the "assignBundle" extra first and
        // then "assignBean" from it.
        mBundle.putSerializable("assignBean", atItemBean);
        mIntent.putExtra("assignBundle", mBundle);
        // The result is set before finishWithSelection calls finish, so the caller receives
        // RESULT_OK with this data.
        setResult(RESULT_OK, mIntent);
        finishWithSelection(atItemBean);
    }

    /**
     * 统一处理 bean 的回调
     */
    private void finishWithSelection(AtItemBean atItemBean) {
        if (PatchProxy.proxy(new Object[]{atItemBean}, this, changeQuickRedirect, false, 2491,
                new Class[]{AtItemBean.class}, void.class).isSupported) {
            return;
        }
        // The action's bean is null when reached from the home button.
        OnSelectAtUserAction action = new OnSelectAtUserAction(getActionSource());
        action.setAtItemBean(atItemBean);
        ServiceRegistry.getInstance().dispatch(action);
        // Marked before finish so the later onDestroy sees the pick as already reported.
        resultDelivered = true;
        finish();
    }


    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2492, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDestroy();
        // A screen closed another way, such as by the back key, still sends one action, with no
        // bean set, so a listener learns the picker closed.
        if (!resultDelivered) {
            OnSelectAtUserAction action = new OnSelectAtUserAction(getActionSource());
            ServiceRegistry.getInstance().dispatch(action);
        }
    }
}
