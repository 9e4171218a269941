/*
 * Event object carrying OnSMSAlreadySentBean data; its single constructor needs both the action
 * string and the data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnSMSAlreadySentBean;

/**
 * 记录短信分享，用来传递短信分享成功的信息
 */
public class OnSMSAlreadySentAction extends AbsOnAction<OnSMSAlreadySentBean> {

    public OnSMSAlreadySentAction(@NonNull String action, OnSMSAlreadySentBean data) {
        super(action, data);
    }
}
