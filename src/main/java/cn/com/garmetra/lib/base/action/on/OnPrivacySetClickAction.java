/*
 * Event object carrying OnPrivacySetClickBean data. Its single constructor takes the action string
 * and the data and forwards both to AbsOnAction without a subAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnPrivacySetClickBean;

/**
 * ===================================================
 * describe：点击隐私设置行为的事件发送
 * ===================================================
 */

public class OnPrivacySetClickAction extends AbsOnAction<OnPrivacySetClickBean> {

    public OnPrivacySetClickAction(@NonNull String action, OnPrivacySetClickBean data) {
        super(action, data);
    }
}
