/*
 * Event object that extends ServiceResult directly instead of AbsOnAction, so its payload is an
 * untyped Object. The constructor forwards action, subAction and data to ServiceResult, and the
 * two constants are public tags.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import com.sina.sngrape.core.service.result.ServiceResult;

/**
 * @ClassName OnFeedViewPagerSwitchAction
 * @Description 通知首页ViewPager切换页面了
 */
public class OnFeedViewPagerSwitchAction extends ServiceResult {

    public static final String TYPE_SWITCH_TO_PERSONAL_CENTER = "TYPE_SWITCH_TO_PERSONAL_CENTER";
    public static final String TYPE_SWITCH_TO_MAIN = "TYPE_SWITCH_TO_MAIN";

    public OnFeedViewPagerSwitchAction(@NonNull String action, @NonNull String subAction, Object data) {
        super(action, subAction, data);
    }
}
