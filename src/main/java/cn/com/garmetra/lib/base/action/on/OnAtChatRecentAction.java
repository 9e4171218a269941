/*
 * Recent-chat action that takes any BaseModel as data and carries its list of AtRecentBean in a
 * separate mutable field that callers set after construction.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.record.topicAt.AtRecentBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

/**
 * Extends the raw AbsOnAction, so the generic check on data is lost and any BaseModel is accepted.
 */
public class OnAtChatRecentAction extends AbsOnAction {
    public static ChangeQuickRedirect changeQuickRedirect;
    private List<AtRecentBean> atRecentBeans;

    public OnAtChatRecentAction(@NonNull String name) {
        super(name);
    }

    public OnAtChatRecentAction(@NonNull String name, BaseModel baseModel) {
        super(name, baseModel);
    }

    public OnAtChatRecentAction(@NonNull String name, @NonNull String type, BaseModel baseModel) {
        super(name, type, baseModel);
    }

    /**
     * Unlike the follow and search actions, this getter returns the field as is, so it is null
     * until setAtRecentBeans runs.
     */
    public List<AtRecentBean> getAtRecentBeans() {
        return this.atRecentBeans;
    }

    public void setAtRecentBeans(List<AtRecentBean> atRecentBeans) {
        this.atRecentBeans = atRecentBeans;
    }
}
