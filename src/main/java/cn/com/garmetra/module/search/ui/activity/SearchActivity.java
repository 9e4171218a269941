/*
 * Hosts the general search page: a search box injected into the toolbar, a hidden keyword category
 * list, and one container holding a history fragment and a result fragment. Typing updates the
 * category rows and the clear button. The keyboard search key or the toolbar action button calls
 * goSearch, which hands the typed text, or a stored hint, to SearchPresenter. The presenter calls
 * back hideCategory and showResultPage, which hide history and show results. handleIntent
 * configures the historyFragment that initView creates, so that fragment must exist first.
 */
package cn.com.garmetra.module.search.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.contract.SearchView;
import cn.com.garmetra.module.search.presenter.SearchPresenter;
import cn.com.garmetra.module.search.ui.adapter.SearchCategoryAdapter;
import cn.com.garmetra.module.search.ui.fragment.SearchHistoryFragment;
import cn.com.garmetra.module.search.ui.fragment.SearchResultFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.PreferenceUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.widgets.base.group.SNRecyclerView;
import com.sn.lib.widgets.base.view.SNEditText;
import com.sn.lib.widgets.base.view.SNImageView;

/**
 * 通用搜索页
 */
@Route(path = "/search/activity_show")
public class SearchActivity extends BaseBiuBiuActivity implements SearchView {
    private String TAG = "SearchActivity";
    private SNEditText searchInput;
    private SNImageView clearButton;
    private SNRecyclerView categoryList;
    private SearchCategoryAdapter categoryAdapter;
    private SearchHistoryFragment historyFragment;
    private SearchResultFragment resultFragment;
    /**
     * Raw "type" extra from the intent; getType parses it for each search and for the history
     * fragment.
     */
    private String searchType;
    /**
     * Value of the "should_hide_tab" extra. "1" keeps the category list hidden while typing, and
     * the value travels with every search.
     */
    private String hideTab;
    /**
     * goSearch substitutes the hint for empty input only when this is false, that is, when the
     * hint came from preferences.
     */
    private boolean hintEnabled = true; // 标记当前hint框内容是否为默认的hint

    @Override
    public AbsPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * goSearch and initCategoryList cast presenter to SearchPresenter, so this factory must keep
     * returning that type.
     */
    public SearchPresenter buildPresenter() {
        return new SearchPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView(View view) {
        // The adapter receives presenter here, so presenter must already exist when initView runs.
        initCategoryList();

        // Created here but added to the container only in handleIntent.
        historyFragment = SearchHistoryFragment.newInstance();
    }

    @Override
    public void initToolbar(Toolbar mToolBar, TextView mTitle, TextView actionTextView){
        mToolBar.setBackgroundResource(R.color.color_titleBar);
        mToolBar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
        mTitle.setTextColor(getResources().getColor(R.color.white));
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_titleBar));

        // 在标题栏中加入搜索框
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; its size comes from the Toolbar.LayoutParams applied when it
        // is added below.
        View searchView = inflater.inflate(R.layout.layout_search_edit, null, false);

        // 修改搜索按钮样式
        actionTextView.setText(getString(R.string.btn_search));
        actionTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) actionTextView.getLayoutParams();
        // The action button's right margin is set to zero in place on its existing layout params.
        p.rightMargin = 0;

        searchInput = (SNEditText) searchView.findViewById(R.id.et_search_input);
        clearButton = (SNImageView) searchView.findViewById(R.id.iv_search_clear);
        // Focus matters: afterTextChanged updates the category rows only while this field holds
        // focus.
        searchInput.requestFocus();

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 30));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mToolBar.addView(searchView, layoutParams);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text changes made while the field lacks focus skip the category list but still
                // toggle the clear button below.
                if (getCurrentFocus() == searchInput) {
                    // Empty text leaves the adapter's previous rows in place; the list is hidden
                    // instead.
                    if (!TextUtils.isEmpty(s.toString())) {
                        categoryAdapter.updateKeyword(s.toString());
                    }
                    // With hideTab "1" the list stays hidden whatever is typed. Otherwise typing
                    // "a" shows it and deleting back to "" hides it.
                    if ("1".equals(hideTab)) {
                        categoryList.setVisibility(View.GONE);
                    } else {
                        categoryList.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                    }
                }
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // 键盘点击搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    goSearch();
                }
                // Returns false even after searching, so the editor action is not reported as
                // consumed.
                return false;
            }
        });

        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the clear button. The list
                // is hidden here as well, so it goes away even when the field lacks focus.
                searchInput.setText("");
                categoryList.setVisibility(View.GONE);
            }
        });

        // 设置默认的hint框显示内容
        PreferenceUtils sp = new PreferenceUtils(this, "search_sp");
        String hint = sp.getStringOrEmpty("search_hint_sp");
        // An empty stored value falls back to the default hint and keeps hintEnabled true, so
        // goSearch never searches that default text.
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.search_input_hint_empty);
            hintEnabled = true;
        } else {
            hintEnabled = false;
        }
        searchInput.setHint(hint);
        searchInput.setHintTextColor(getResources().getColor(R.color.color_text_4));
    }

    private void goSearch() {
        // A press that comes before the input or the presenter exists is logged and ignored.
        if (searchInput == null || presenter == null) {
            LogUtils.log(TAG, "goSearch mEtSearch or mPresenter is null");
            return;
        }
        // 如果搜索框为空文本，且当前hint不是默认的hint框内容，则搜索hint内容
        String content = searchInput.getText().toString();
        // Example: an empty box with a stored hint "X" and hintEnabled false searches "X". With
        // the default hint the empty text is passed on, and the presenter shows its empty-content
        // toast.
        if (TextUtils.isEmpty(content)) {
            String hint = searchInput.getHint().toString();
            if (!TextUtils.isEmpty(hint) && !hintEnabled) {
                content = hint;
            }
        }
        ((SearchPresenter) presenter).doSearch(content, getType(), hideTab);
    }

    @Override
    public void handleIntent(Intent e) {
        // Taken from the launching intent; getType below parses searchType, so it is read before
        // the history fragment is configured.
        searchType = e.getStringExtra("type");
        hideTab = e.getStringExtra("should_hide_tab");
        // historyFragment comes from initView and learns the search type and hide-tab value before
        // it is added.
        historyFragment.setFromType(getType());
        historyFragment.setFromPage(hideTab);
        String fromPageType = e.getStringExtra("fromPageType");
        // A result fragment is built from the fromPage and fromPageType extras each time an intent
        // is handled.
        resultFragment = SearchResultFragment.newInstance(e.getStringExtra("fromPage"),
                fromPageType);
        addFragment(R.id.fl_search_container, resultFragment);
        // History is added after results in the same container; showResultPage later hides it to
        // reveal the results.
        addFragment(R.id.fl_search_container, historyFragment);
    }

    private void initCategoryList() {
        categoryList = (SNRecyclerView) findViewById(R.id.rv_search_category);
        // The cast relies on createPresenter returning buildPresenter's SearchPresenter.
        categoryAdapter = new SearchCategoryAdapter((SearchPresenter) presenter);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts hidden; only afterTextChanged makes it visible.
        categoryList.setVisibility(View.GONE);
    }

    @Override
    public void hideCategory() {
        // Called by SearchPresenter after each dispatch and on each search action.
        categoryList.setVisibility(View.GONE);
    }

    /**
     * 填充搜索关键字
     */
    public void setSearchKeyword(String key) {
        searchInput.setText(key);
    }

    @Override
    public void showResultPage() {
        // History is hidden only while it is visible. Results are added if they were never added,
        // and otherwise just shown.
        if (historyFragment.isVisible()) {
            hideFragment((Fragment) historyFragment);
        }
        if (!resultFragment.isAdded()) {
            addFragment(R.id.fl_search_container, resultFragment);
        } else {
            showFragment(resultFragment);
        }
        // The keyboard is closed each time the results are shown.
        KeyboardUtils.hideKeyboard(this);

    }

    public int getType() {
        // Example: a "type" extra of "2" gives 2, which goes to doSearch and to the history
        // fragment.
        return Integer.parseInt(searchType);
    }

    @Override
    public String getHideTab() {
        // Null when the launching intent had no "should_hide_tab" extra; that null is then carried
        // into OnGoSearchBean.
        return hideTab;
    }

    @Override
    public void close() {
        // SearchPresenter calls this when a music publish succeeds with target "musicHome".
        finish();
    }


    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "search";
    }

    @Override
    public Context getContext() {
        return this;
    }


}
