/*
 * Profile page on route "/user/profileIndex.pg" that hosts an HBProfileIndexFragment in
 * fl_profile. It tints the status bar and draws a transparent toolbar with a white back icon. The
 * fragment field ties several parts together: it gates the menu, receives the "more" item and
 * enables setTitleText. onNewIntent swaps in a fresh fragment that is given the new intent, and it
 * clears the title so a uid can later fill the toolbar. On destroy the page dispatches a chat-list
 * refresh action.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnChatRefreshListAction;
import cn.com.garmetra.lib.base.bean.message.ChatRefreshListBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.PersonalProfilePresenter;
import cn.com.garmetra.module.user.ui.fragment.HBProfileIndexFragment;
import cn.com.garmetra.module.user.view.PersonalProfileView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.StatusBarUtil;

/**
 * 个人资料
 */
@Route(path = "/user/profileIndex.pg")
public class ProfileIndexActivity extends BaseHybridContainerActivity<PersonalProfilePresenter> implements PersonalProfileView
{
    /**
     * Set by initData and replaced on every onNewIntent; null before initData runs.
     */
    private HBProfileIndexFragment fragment;
    /**
     * From the "title" extra; cleared by onNewIntent so setTitleText can take over.
     */
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public PersonalProfilePresenter createPresenter()
    {
        return new PersonalProfilePresenter();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_personal;
    }

    @Override
    public boolean setupStatusBar()
    {
        // Replaces the superclass status-bar setup with the color_titleBar color and returns true.
        StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.color_titleBar));
        return true;
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView titleText, TextView rightText)
    {
        if (!SNTextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // Transparent toolbar background with a white back icon, drawn over the page content's
        // colors.
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
    }

    @Override
    public void initData(Intent intent)
    {
        title = intent.getStringExtra("title");

        fragment = new HBProfileIndexFragment();
        replaceFragment(R.id.fl_profile, fragment);

        LogUtils.log(ProfileIndexActivity.class.getSimpleName(), "init data link== " + intent.getStringExtra("link") + " pageId== "
                        + intent.getStringExtra("pageId"));
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // 重新刷新页面
        title = null;
        fragment = new HBProfileIndexFragment();
        // initData is not run again here, so the new intent reaches the fresh fragment only
        // through setExternalIntent.
        fragment.setExternalIntent(intent);
        replaceFragment(R.id.fl_profile, fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated only once a fragment exists to handle its items.
        if (fragment != null) {
            getMenuInflater().inflate(R.menu.menu_personal_index, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_more) {
            if (fragment != null) {
                // The "more" item does nothing itself; it forwards to the current fragment.
                fragment.sendShowEvent();
            }
        } else if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // 刷新消息列表
        ChatRefreshListBean listBean = new ChatRefreshListBean();
        // The refresh bean gets an empty-string uid before being wrapped in the action.
        listBean.setUid("");
        OnChatRefreshListAction action = new OnChatRefreshListAction(getActionSource(), listBean);
        // Sent before super.onDestroy(), the same order as in ProfileAtActivity.
        ServiceRegistry.getInstance().dispatch(action);

        super.onDestroy();
    }

    /**
     * Public hook that writes the given uid into the toolbar title view.
     */
    public void setTitleText(String uid)
    {
        // Writes only when no title came in and a fragment exists; for example, after onNewIntent
        // the title is null, so setTitleText("123") shows "123", while a page opened with title
        // "Me" keeps "Me".
        if (SNTextUtils.isEmpty(title) && fragment != null) {
            getTitleView().setText(uid);
        }
    }

    @Override
    public MvpView getMvpView()
    {
        // Returns null although the activity implements PersonalProfileView.
        return null;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public void initView(View view)
    {
    }
}
