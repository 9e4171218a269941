/*
 * Hosts a CommentDetailFragment under a fixed title. The screen declines event binding and its
 * presenter skips EventBus, so it handles no actions. The intent's link and pageId extras are only
 * logged. On destroy it dispatches a chat-list refresh action with an empty uid.
 */
package cn.com.garmetra.module.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnChatRefreshListAction;
import cn.com.garmetra.lib.base.bean.message.ChatRefreshListBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.message.R;
import cn.com.garmetra.module.message.contract.CommentDetailView;
import cn.com.garmetra.module.message.presenter.CommentDetailPresenter;
import cn.com.garmetra.module.message.ui.fragment.CommentDetailFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;

@Route(path = "/message/comment/detail")
public class CommentDetailActivity extends BaseHybridContainerActivity<CommentDetailPresenter> implements
    CommentDetailView {

    private BaseBiuBiuFragment fragment;

    @Override
    public AbsPresenter createPresenter() {
        return createCommentDetailPresenter();
    }

    @Override
    public MvpView getView() {
        return asCommentView();
    }

    public CommentDetailPresenter createCommentDetailPresenter() {
        return new CommentDetailPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    public boolean shouldBindEvents() {
        // Declines event binding for this screen, in line with the presenter returning false from
        // useEventBus.
        return false;
    }

    @Override
    public void initView(View rootView) {
        // A new fragment is created here and placed in the fl_comment_detail container.
        fragment = new CommentDetailFragment();
        addFragment(R.id.fl_comment_detail, fragment);
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvRightButton) {
        tvTitle.setText(getResources().getString(R.string.comment_detail_title));
    }

    @Override
    public boolean useFixedContentLayout() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Only logs the extras; nothing from the intent is stored or passed to the fragment.
        Log.i("CommentDetailActivity", "init data link== " + intent.getStringExtra("link")
            + " pageId== " + intent.getStringExtra("pageId"));
    }

    @Override
    public void onDestroy() {
        ChatRefreshListBean bean = new ChatRefreshListBean();
        // An empty uid is sent instead of a specific conversation's id, unlike ChatActivity.
        bean.setUid("");
        OnChatRefreshListAction action = new OnChatRefreshListAction(getPageKey(), bean);
        // The action is dispatched before super.onDestroy, while the activity is still alive.
        ServiceRegistry.getInstance().dispatch(action);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public CommentDetailView asCommentView() {
        return this;
    }
}
