/*
 * Event object that carries OnFeedViewPagerScrollingBean data through AbsOnAction. The two string
 * constants are public tags declared next to it, and the constructor forwards action, subAction
 * and data unchanged to the base.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnFeedViewPagerScrollingBean;

/**
 * @ClassName OnFeedViewPagerScrollingAction
 * @Description 通知首页ViewPager正在滑动
 */
public class OnFeedViewPagerScrollingAction extends AbsOnAction<OnFeedViewPagerScrollingBean> {

    public static final String TYPE_SCROLLING_TO_PERSONAL_CENTER = "TYPE_SCROLLING_TO_PERSONAL_CENTER";
    public static final String TYPE_SCROLLING_TO_MAIN = "TYPE_SCROLLING_TO_MAIN";

    public OnFeedViewPagerScrollingAction(@NonNull String action, @NonNull String subAction, OnFeedViewPagerScrollingBean data) {
        super(action, subAction, data);
    }
}
