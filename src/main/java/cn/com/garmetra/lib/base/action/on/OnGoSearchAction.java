/*
 * Event object holding OnGoSearchBean data. Its one constructor requires both the action string
 * and the data and forwards them to AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnGoSearchBean;

/**
 * @ClassName OnGoSearchAction
 * @Description 触发前往搜索页
 */
public class OnGoSearchAction extends AbsOnAction<OnGoSearchBean> {
    public OnGoSearchAction(@NonNull String action, OnGoSearchBean data) {
        super(action, data);
    }
}
