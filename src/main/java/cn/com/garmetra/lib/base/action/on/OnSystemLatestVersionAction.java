/*
 * Event object carrying OnLatestVersionBean data. Its three constructors take the action alone,
 * the action with data, or the action with subAction and data, and each forwards unchanged to
 * AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnLatestVersionBean;

/**
 * @ClassName OnSystemLatestVersionAction
 * @Description 获取到最新版本
 */
public class OnSystemLatestVersionAction extends AbsOnAction<OnLatestVersionBean> {

    public OnSystemLatestVersionAction(@NonNull String action) {
        super(action);
    }

    public OnSystemLatestVersionAction(@NonNull String action, OnLatestVersionBean data) {
        super(action, data);
    }

    public OnSystemLatestVersionAction(@NonNull String action, @NonNull String subAction, OnLatestVersionBean data) {
        super(action, subAction, data);
    }
}
