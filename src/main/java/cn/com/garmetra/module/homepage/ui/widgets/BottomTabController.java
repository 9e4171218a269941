/*
 * Switches between the two child fragments of the bottom tabs inside the host fragment, and opens
 * the mine tab only for a logged-in user. The constructor registers this as the layout's listener,
 * and init must run next to set the fragment manager and map, then select home. A tap flows from
 * the layout's shouldSelectTab to onTabSelected, which hides every added fragment and shows the
 * chosen one, building it through the router on first use. It then broadcasts the switch. The
 * record button is only forwarded to the record page.
 */
package cn.com.garmetra.module.homepage.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.garmetra.lib.base.action.OnTabSelectAction;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.homepage.R;

import com.common.lib.base.ui.fragment.BaseFragment;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 底部tab导航
 */
public class BottomTabController implements BottomTabLayout.TabSelectListener {

    private Context context;
    private BaseFragment hostFragment;

    private BottomTabLayout tabLayout;
    /**
     * Keys are the two tab ids in insertion order; a value holds any restored fragment, else stays
     * null until that tab is first shown, then caches its fragment.
     */
    private LinkedHashMap<Integer, Fragment> fragments;
    private FragmentManager fragmentManager;


    /**
     * init must be called before any tab is selected, because showTab reads the map and manager
     * that init sets.
     */
    public BottomTabController(Context context, BaseFragment fragment, BottomTabLayout tabLayout) {
        this.context = context;
        this.hostFragment = fragment;
        this.tabLayout = tabLayout;
        this.tabLayout.setOnClickBottomListener(this);
    }

    /**
     * 初始化，2个fragment
     */
    public void init() {
        this.fragmentManager = hostFragment.getChildFragmentManager();
        this.fragments = new LinkedHashMap<Integer, Fragment>();
        // Tags are the tab ids as strings, the same tag showTab uses when adding, so fragments the
        // manager restored are found again and not added twice.
        fragments.put(R.id.tab_home_page, fragmentManager.findFragmentByTag(String.valueOf(R.id.tab_home_page)));
        fragments.put(R.id.tab_mine, fragmentManager.findFragmentByTag(String.valueOf(R.id.tab_mine)));
        // This runs through the layout's onClick, so home is shown via shouldSelectTab and
        // onTabSelected.
        tabLayout.resetToHome();
    }


    /**
     * 显示特定位置的Fragment
     */
    public void showTab(int position) {
        // Hiding every added fragment first leaves only the chosen one visible. Each hide is its
        // own transaction.
        hideAllTabs();
        Fragment fragment = null;
        for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
            if (position == entry.getKey()) {
                fragment = entry.getValue();
                break;
            }
        }
        // A null value means the tab has no fragment yet. It is built from that tab's router path,
        // cached, and added under the tab-id tag, so later calls only show it.
        if (fragment == null) {
            if (position == R.id.tab_home_page) {
                fragment = (Fragment) Navigator.getInstance().build("/play/feed.pg").navigation();
            } else if (position == R.id.tab_mine) {
                fragment = (Fragment) Navigator.getInstance().build("/user/mine.pg").withString("pageId", "biubiu_profile/index").navigation();
            }
            fragments.put(position, fragment);
            if (!fragment.isAdded()) {
                fragmentManager.beginTransaction()
                        .add(R.id.ll_fg_container, fragment, String.valueOf(position))
                        .commitAllowingStateLoss();
            }
        } else {
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when a user service is registered and reports a login. Otherwise it opens
     * login and returns false.
     */
    private boolean ensureLoggedIn() {
        IUserService userService = Navigator.getInstance().getService(IUserService.class);
        if (userService == null || !userService.isLogin()) {
            NavRouter.goLogin();
            return false;
        }
        return true;
    }

    private void hideAllTabs() {
        for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            if (fragment != null && fragment.isAdded()) {
                fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        if (position == R.id.tab_home_page) {
            showTab(position);
            // Selecting home also asks the system service to refresh notice counts for the
            // activity's page. This cast needs context to be a BaseBiuBiuActivity.
            Navigator.getInstance().getService(ISystemService.class).fetchNoticeCounts(((BaseBiuBiuActivity) context).getPageName());
        } else if (position == R.id.tab_mine && ensureLoggedIn()) {
            showTab(position);
        }

        LogUtils.log("MineFragment",
                "dispatch onTabSelectChange= " + (position == R.id.tab_home_page) + " " + System.currentTimeMillis());
        // Dispatched for every selection, even when login refused mine. Any id other than home is
        // reported as a switch to mine. This controller's hashCode is the action key.
        ServiceRegistry.getInstance().dispatch(OnTabSelectAction.newAction(String.valueOf(hashCode()), (position == R.id.tab_home_page) ? "TYPE_SWITCH_TO_PLAY" : "TYPE_SWITCH_TO_MINE", position));
    }

    @Override
    public boolean shouldSelectTab(int position) {
        // Home is always allowed and mine only when logged in. Any other id is refused, so the
        // layout keeps its current selection.
        if (position == R.id.tab_home_page) {
            return true;
        } else if (position == R.id.tab_mine) {
            return ensureLoggedIn();
        } else {
            return false;
        }
    }

    @Override
    public void onRecordClicked(int position) {
        // The cast needs context to be an Activity. All other record-page arguments are null.
        NavRouter.goRecordPage(((Activity) context), null, null, null, null, null, null, null, null);
    }
}
