/*
 * Hybrid container page on route "/user/profileAt.pg" that puts an HBProfileAtFragment into
 * fl_profile. It takes its toolbar title from the intent's "title" extra. It uses the same
 * presenter type and layout as PersonalActivity and shows no options menu. When the page is
 * destroyed it builds a ChatRefreshListBean and dispatches an OnChatRefreshListAction through
 * ServiceRegistry before the superclass tears the activity down.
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
import cn.com.garmetra.module.user.ui.fragment.HBProfileAtFragment;
import cn.com.garmetra.module.user.view.PersonalProfileView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sina.snbaselib.SNTextUtils;

/**
 * ＠人页面
 */
@Route(path = "/user/profileAt.pg")
public class ProfileAtActivity extends BaseHybridContainerActivity<PersonalProfilePresenter> implements PersonalProfileView
{
    /**
     * The fragment placed in fl_profile by initData; null until then.
     */
    private HBProfileAtFragment fragment;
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
        return super.setupStatusBar();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView titleText, TextView rightText)
    {
        // Sets the toolbar text only when a non-empty title arrived in the intent.
        if (!SNTextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public void initData(Intent intent)
    {
        title = intent.getStringExtra("title");

        fragment = new HBProfileAtFragment();
        replaceFragment(R.id.fl_profile, fragment);

        // "link" and "pageId" are read here for logging only.
        LogUtils.log(ProfileAtActivity.class.getSimpleName(), "init data link== " + intent.getStringExtra("link") + " pageId== "
                        + intent.getStringExtra("pageId"));
    }

    /**
     * Returns true without inflating anything, so the menu is shown but holds no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // 不需要Menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // 刷新消息列表
        ChatRefreshListBean listBean = new ChatRefreshListBean();
        listBean.setUid("");
        // The action carries this activity's action source and the bean, whose uid is set to an
        // empty string.
        OnChatRefreshListAction action = new OnChatRefreshListAction(getActionSource(), listBean);
        // Dispatched before super.onDestroy(), while the activity is still intact enough to supply
        // getActionSource().
        ServiceRegistry.getInstance().dispatch(action);

        super.onDestroy();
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
