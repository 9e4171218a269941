/*
 * Event object carrying OnPrivacySetVideoBean data. Its one constructor takes the action and the
 * data and passes both to AbsOnAction without a subAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnPrivacySetVideoBean;

/**
 * @ClassName OnPrivacySetVideoAction
 * @Description 设置隐私视频事件
 */
public class OnPrivacySetVideoAction extends AbsOnAction<OnPrivacySetVideoBean> {

    public OnPrivacySetVideoAction(@NonNull String action, OnPrivacySetVideoBean data) {
        super(action, data);
    }
}
