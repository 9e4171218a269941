/*
 * Event object carrying TopicInfoBean data. Its three constructors forward the action, optional
 * data and an optional subAction straight to AbsOnAction with no extra state.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;

public class OnTopicAction extends AbsOnAction<TopicInfoBean> {
    public OnTopicAction(@NonNull String action) {
        super(action);
    }

    public OnTopicAction(@NonNull String action, TopicInfoBean data) {
        super(action, data);
    }

    public OnTopicAction(@NonNull String action, @NonNull String subAction, TopicInfoBean data) {
        super(action, subAction, data);
    }
}
