/*
 * Event object carrying OnDraftMsgChangeBean data. Its only constructor takes the action string
 * and the data and hands both to AbsOnAction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnDraftMsgChangeBean;

/**
 * @ClassName OnReceiveDraftMsgAction
 * @Description 收到草稿箱数据
 */
public class OnReceiveDraftMsgAction extends AbsOnAction<OnDraftMsgChangeBean> {
    public OnReceiveDraftMsgAction(@NonNull String action, OnDraftMsgChangeBean data) {
        super(action, data);
    }
}
