/*
 * Shows a pull-to-refresh list of hot users and hands all data work to an AttentionPresenter.
 * initView builds the adapter with the inherited presenter, and the presenter can reach that
 * adapter through getHotUserAdapter. initData asks for the first hot-user load. A pull-to-refresh
 * calls refresh, queues hiding the spinner, then calls syncHotUsers.
 */
package cn.com.garmetra.module.user.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.AttentionPresenter;
import cn.com.garmetra.module.user.ui.adapter.HotUserAdapter;
import cn.com.garmetra.module.user.view.AttentionView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.widgets.base.group.SNRecyclerView;

/**
 * 关注
 */
@Route(path = "/user/attention.pg")
public class AttentionFragment extends BaseBiuBiuFragment
        implements AttentionView {

    private SwipeRefreshLayout refreshLayout;
    private SNRecyclerView recyclerView;

    private HotUserAdapter adapter;

    /**
     * Returns a new AttentionPresenter on each call; the casts of the inherited presenter field
     * below throw ClassCastException if it holds any other type.
     */
    @Override
    public AbsPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_attention_refresh);
        recyclerView = (SNRecyclerView) view.findViewById(R.id.rv_attention_hot_user_list);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity())); // 设置RecyclerView的布局管理器
        // The adapter gets the same presenter this screen uses, so actions from its rows go to
        // that presenter.
        adapter = new HotUserAdapter(getActivity(), (AttentionPresenter) presenter);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((AttentionPresenter) presenter).refresh();
                // The spinner is hidden after a fixed 100 ms, not when the refresh completes;
                // syncHotUsers runs right away, before that delay ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 100);
                ((AttentionPresenter) presenter).syncHotUsers();
            }
        });
    }

    @Override
    public void initData(Intent intent) {
        // 请求热门用户
        ((AttentionPresenter) presenter).requestHotUsers();
    }

    public AttentionPresenter createPresenter() {
        return new AttentionPresenter();
    }

    @Override
    public MvpView createLoader() {
        return this;
    }

    /**
     * Gives the presenter access to the list adapter; this is null until initView has run.
     */
    @Override
    public HotUserAdapter getHotUserAdapter() {
        return adapter;
    }

    @Override
    public boolean shouldBindEvents() {
        return false;
    }

    /**
     * No page name is reported for this screen.
     */
    @Override
    public String getPageName() {
        return null;
    }
}
