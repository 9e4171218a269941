/*
 * Event object carrying OnPraiseBean data; its only constructor requires both the action string
 * and the data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnPraiseBean;

/**
 * 视频、音乐都可用
 */
public class OnPraiseAction extends AbsOnAction<OnPraiseBean> {

    public OnPraiseAction(@NonNull String action, OnPraiseBean data) {
        super(action, data);
    }

}
