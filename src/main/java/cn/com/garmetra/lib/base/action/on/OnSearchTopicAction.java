/*
 * Event object carrying SearchTopticBean data. Its three constructors cover the action only, the
 * action with data, and the action with subAction and data, and each forwards unchanged to
 * AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.SearchTopticBean;

/**
 * @ClassName OnSearchTopicAction
 * @Description 触发前往搜索话题
 */
public class OnSearchTopicAction extends AbsOnAction<SearchTopticBean> {
    public OnSearchTopicAction(@NonNull String action) {
        super(action);
    }

    public OnSearchTopicAction(@NonNull String action, SearchTopticBean data) {
        super(action, data);
    }

    public OnSearchTopicAction(@NonNull String action, @NonNull String subAction, SearchTopticBean data) {
        super(action, subAction, data);
    }
}
