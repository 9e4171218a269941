/*
 * Hosts the music module's home, list and detail pages in one activity, choosing the fragment from
 * a "music" string key. The key comes from the launching intent or saved state, is saved again on
 * state save, and handleIntent re-reads it to show the matching fragment in fl_music and record a
 * title. The "detail" key also switches on a transparent toolbar, dark status bar text, a grey
 * back icon and a collect/share menu whose clicks go to the detail fragment. The activity acts as
 * its own MVP view and context for a MusicPresenter.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicView;
import cn.com.garmetra.module.music.presenter.MusicPresenter;
import cn.com.garmetra.module.music.ui.fragment.MusicDetailsFragment;
import cn.com.garmetra.module.music.ui.fragment.MusicHomeFragment;
import cn.com.garmetra.module.music.ui.fragment.MusicListFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StatusBarUtil;

/**
 * 音乐模块页面容器
 */
@Route(path = "/music/music.pg")
public class MusicActivity extends BaseHybridContainerActivity<MusicPresenter> implements MusicView {

    /**
     * Fragment picked by the last handleIntent; it keeps its old value when the key matches no
     * case.
     */
    private BaseBiuBiuFragment currentFragment;
    /**
     * -1 means no title; the detail case never sets this, so the detail page shows no title text.
     */
    private int titleResId = -1;
    private String musicKey;

    @Override
    public AbsPresenter createPresenter() {
        // Delegates to a public factory so the presenter type can be swapped by overriding one
        // method.
        return createMusicPresenter();
    }

    public MusicPresenter createMusicPresenter() {
        return new MusicPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_home;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void setupToolbar(Toolbar toolbar, TextView tvTitle, TextView tvSubTitle) {
        // Guards the -1 default, since a valid string resource id is positive.
        if (titleResId > 0) {
            tvTitle.setText(titleResId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The key is restored before super.onCreate so it is set before the base class setup runs.
        if (savedInstanceState != null) {
            musicKey = savedInstanceState.getString("music");
        } else {
            final Intent intent = getIntent();
            musicKey = intent.getStringExtra("music");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("music", musicKey);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Overwrites any key restored from saved state with the one carried by this intent.
        musicKey = intent.getStringExtra("music");
        switch (musicKey) {
            case "home":
                currentFragment = new MusicHomeFragment();
                titleResId = R.string.music_choose;
                break;
            case "list":
                currentFragment = new MusicListFragment();
                titleResId = R.string.music_choose;
                break;
            case "detail":
                currentFragment = new MusicDetailsFragment();
                styleDetailToolbar();
                break;
            // An unknown key shows no new fragment and leaves the title unchanged.
            default:

        }
        if (currentFragment != null) {
            showFragment(R.id.fl_music, currentFragment);
        }
        LogUtils.log("MusicActivity", "init data link== " + intent.getStringExtra("link")
                + " pageId== " + intent.getStringExtra("pageId") + " mMusicKey== " + musicKey);
    }

    /**
     * 音乐详情页面，状态栏字体颜色修改为暗色
     */
    private void styleDetailToolbar() {
        // Dark status bar text needs API 23 (M), so older devices keep the default style.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setLightColor(this, getResources().getColor(R.color.white));
        }
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_ui_back_gray);
        }
    }

    @Override
    public void onFirstPageLoaded(MusicHomeFirstPageBean bean) {

    }

    @Override
    public boolean isTransparentToolbar() {
        if ("detail".equals(musicKey)) {
            return true;
        }
        return super.isTransparentToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if ("detail".equals(musicKey)) {
            // Only the detail page gets the transparent background and the collect/share menu;
            // other keys get an empty menu.
            toolbar.setBackgroundResource(R.color.transparent);
            getMenuInflater().inflate(R.menu.menu_music_detail, menu);
        }
        // Returning true in every case keeps the menu displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu clicks are handled only on the detail page; the event still goes to super
        // afterwards.
        if (currentFragment != null && currentFragment instanceof MusicDetailsFragment) {
            MusicDetailsFragment fragment = (MusicDetailsFragment) currentFragment;
            int itemId = item.getItemId();
            if (itemId == R.id.menu_collect) {
                fragment.onCollectClick();
            } else if (itemId == R.id.menu_share) {
                fragment.onShareClick();
            } else if (itemId == android.R.id.home) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 更新详情页面右上角收藏按钮状态
     */
    public void updateCollectIcon(boolean isCollect) {
        // The menu is empty on non-detail pages or before it is inflated, so this skips the lookup
        // then.
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            MenuItem menuCollect = toolbar.getMenu().findItem(R.id.menu_collect);
            if (menuCollect != null) {
                // For example, true sets the yellow collect icon and false sets the grey one.
                menuCollect.setIcon(isCollect ? R.drawable.icon_ui_collect_yellow : R.drawable.icon_ui_collect_grey);
            }
        }
    }

    @Override
    public MvpView getMvpView() {
        // The activity serves as its own MVP view.
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
