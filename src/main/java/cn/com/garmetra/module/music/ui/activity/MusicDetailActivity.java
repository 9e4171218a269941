/*
 * Hosts MusicDetailsFragment inside the hybrid container layout and drives its toolbar menu.
 * initData creates the fragment, styles the toolbar and adds the fragment into fl_music. The
 * collect and share menu items are then forwarded to that fragment, and updateCollectIcon swaps
 * the collect icon between its yellow and grey drawables. initView, initToolbar and the
 * MusicHomeView callback showHomeFirstPage are left empty. The activity returns itself as both
 * Context and MvpView for the MusicPresenter that createPresenter builds.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicHomeView;
import cn.com.garmetra.module.music.presenter.MusicPresenter;
import cn.com.garmetra.module.music.ui.fragment.MusicDetailsFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.StatusBarUtil;

/**
 * The route annotation registers this class under the given path, so navigation by that path
 * string opens it.
 */
@Route(path = "/music/detail.pg")
public class MusicDetailActivity extends BaseHybridContainerActivity<MusicPresenter> implements MusicHomeView {
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Typed as the base fragment and set in initData; onOptionsItemSelected narrows it back to
     * MusicDetailsFragment before forwarding menu clicks.
     */
    private BaseBiuBiuFragment contentFragment;

    @Override
    public boolean hasToolbar() {
        // Returning true asks the base container for a toolbar, which setupToolbar then fetches
        // through getToolbar.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData(Intent intent) {
        // When a patch supports this call it replaces the body; every method with a PatchProxy
        // check here follows the same pattern.
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1584,
                new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Until this line runs contentFragment is null, and menu clicks then skip the forwarding
        // and only reach super.
        contentFragment = new MusicDetailsFragment();
        setupToolbar();
        addFragment(R.id.fl_music, contentFragment);
    }

    private void setupToolbar() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1585,
                new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The status bar colour call is made only on Android M (API 23) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setLightColor(this, getResources().getColor(R.color.white));
        }
        Toolbar toolbar = getToolbar();
        // getToolbar can return null, in which case the back icon is not set.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_ui_back_gray);
        }
    }

    @Override
    public AbsPresenter onCreatePresenter() {
        // Delegating keeps presenter creation behind createPresenter's own patch check.
        return createPresenter();
    }

    public MusicPresenter createPresenter() {
        // A patch may supply the presenter; otherwise a fresh MusicPresenter is built on each
        // call.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1583, new Class[0], MusicPresenter.class);
        if (result.isSupported) {
            return (MusicPresenter) result.result;
        }
        return new MusicPresenter();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvRightTitle) {
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public void showHomeFirstPage(MusicHomeFirstPageBean bean) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{menu}, this,
                patchRedirect, false, 1587, new Class[]{Menu.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // The toolbar background is made transparent before the collect and share items are
        // inflated; returning true makes the menu show.
        toolbar.setBackgroundResource(R.color.transparent);
        getMenuInflater().inflate(R.menu.menu_music_detail, menu);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{item}, this,
                patchRedirect, false, 1588, new Class[]{MenuItem.class}, Boolean.TYPE);
        if (result.isSupported) {
            boolean handled = (Boolean) result.result;
            // The analytics agent receives the handled flag on both exit paths, the patched one
            // here and the normal one at the end.
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
        // The null and type checks make a click that arrives before initData, or with another
        // fragment type, skip forwarding and go straight to super.
        if (null != contentFragment && contentFragment instanceof MusicDetailsFragment) {
            MusicDetailsFragment musicDetailFragment = (MusicDetailsFragment) contentFragment;
            int i = item.getItemId();
            // The collect item calls onCollectClick on the fragment; no collect action happens here.
            if (i == R.id.menu_collect) {
                musicDetailFragment.onCollectClick();
            } else if (i == R.id.menu_share) {
                musicDetailFragment.onShareClick();
            } else if (i == android.R.id.home) {
                // Home finishes the activity here, and the item is still passed to super
                // afterwards.
                finish();
            }
        }
        // Super runs for every item, including ones already forwarded above, and its return value
        // is what the caller receives.
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    public void updateCollectIcon(boolean isCollect) {
        // The boolean is boxed as a Byte of 1 or 0 for the patch argument array.
        if (PatchProxy.proxy(new Object[]{new Byte(isCollect ? (byte) 1 : (byte) 0)}, this,
                patchRedirect, false, 1589, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // Nothing happens until onCreateOptionsMenu has inflated the menu. For example,
        // updateCollectIcon(true) called before inflation is lost, and the icon stays as inflated.
        if (null != toolbar && toolbar.getMenu().size() > 0) {
            MenuItem item = toolbar.getMenu().findItem(R.id.menu_collect);
            if (null != item) {
                item.setIcon(isCollect ? R.drawable.icon_ui_collect_yellow : R.drawable.icon_ui_collect_grey);
            }
        }
    }
}
