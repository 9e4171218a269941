/*
 * Callbacks from ViewPagerLayoutManager for page init, selection and release.
 */
package cn.com.garmetra.module.play.ui.viewpager;

public interface ViewPagerListener {
    void onPageInit();

    void onPageSelected(int position, boolean isBottom);

    void onPageReleased(boolean isNext, int position);
}
