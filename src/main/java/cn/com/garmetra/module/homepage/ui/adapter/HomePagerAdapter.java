/*
 * Supplies the home pager's fragments: a MainFragment at position 0, and at position 1 a
 * personal-center fragment obtained by route path with a pageId extra. The pageCount passed in is
 * what getCount reports.
 */
package cn.com.garmetra.module.homepage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.garmetra.module.homepage.ui.fragment.MainFragment;

import com.sina.sngrape.router.Navigator;

/**
 * 主页面viewPager的adapter
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private int pageCount;

    public HomePagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MainFragment();
            case 1:
                return (Fragment) Navigator.getInstance().build("/user/personalCenter.pg")
                    .withString("pageId", "biubiu_profile/index").navigation();
            default:
                // Only positions 0 and 1 have a fragment, so pageCount must not exceed 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
