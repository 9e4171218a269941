/*
 * Hybrid container page on route "/user/personal.pg" that shows a TestFragment in the fl_profile
 * container. It reads "title" and "pageId" from the launching intent. The toolbar hook shows the
 * title and the options-menu hook checks the page id, so both depend on fields that initData
 * fills. The presenter is a PersonalProfilePresenter; getMvpView returns null and getContext
 * returns the activity itself.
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

import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.PersonalProfilePresenter;
import cn.com.garmetra.module.user.ui.fragment.TestFragment;
import cn.com.garmetra.module.user.view.PersonalProfileView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sina.snbaselib.SNTextUtils;

/**
 * Description：个性化页面
 * <p>
 */
@Route(path = "/user/personal.pg")
public class PersonalActivity extends BaseHybridContainerActivity<PersonalProfilePresenter> implements PersonalProfileView
{
    /**
     * Holds the "pageId" extra; compared only in onCreateOptionsMenu.
     */
    private String pageId;
    /**
     * Holds the "title" extra; null or empty leaves the toolbar title as it was.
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
        return super.setupStatusBar();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView titleText, TextView rightText)
    {
        if (!SNTextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public void initData(Intent intent)
    {
        title = intent.getStringExtra("title");
        pageId = intent.getStringExtra("pageId");

        // Swaps in a new TestFragment each time initData runs, replacing whatever fl_profile held.
        replaceFragment(R.id.fl_profile, new TestFragment());

        // The "link" extra is read only for this log line.
        LogUtils.log(PersonalActivity.class.getSimpleName(), "init data link== " + intent.getStringExtra("link") + " pageId== "
                        + intent.getStringExtra("pageId"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu only on an exact match of this page id; returning true either way
        // still shows the menu, which is empty for other ids.
        if ("biubiu_profile/allLabel".equals(pageId)) { // 所有标签页显示菜单
            getMenuInflater().inflate(R.menu.menu_personal, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the page, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public MvpView getMvpView()
    {
        // Returns null instead of this activity, though the class implements PersonalProfileView.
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
