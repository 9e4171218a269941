package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import com.sina.sngrape.a.a.a.a_2;

/**
 * @ClassName OnFeedViewPagerSwitchAction
 * @Description 通知首页ViewPager切换页面了
 */
public class OnFeedViewPagerSwitchAction extends a_2 {

    /**
     * Type values naming the page the feed ViewPager switched to.
     */
    public static final String TYPE_SWITCH_TO_PERSONAL_CENTER = "TYPE_SWITCH_TO_PERSONAL_CENTER";
    public static final String TYPE_SWITCH_TO_MAIN = "TYPE_SWITCH_TO_MAIN";

    /**
     * Data is an untyped Object here, so receivers must cast it themselves.
     */
    public OnFeedViewPagerSwitchAction(@NonNull String action, @NonNull String subAction, Object data) {
        super(action, subAction, data);
    }
}
