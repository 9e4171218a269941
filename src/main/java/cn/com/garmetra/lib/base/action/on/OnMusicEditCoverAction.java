/*
 * Event object typed to OnMusicEditCoverBean data. Its three constructors forward to the
 * action-only, action-with-subAction-and-data and action-with-data forms of AbsOnAction and hold
 * no state of their own.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.on.OnMusicEditCoverBean;

public class OnMusicEditCoverAction extends AbsOnAction<OnMusicEditCoverBean> {
    public OnMusicEditCoverAction(@NonNull String action) {
        super(action);
    }

    public OnMusicEditCoverAction(@NonNull String action, @NonNull String subAction, OnMusicEditCoverBean data) {
        super(action, subAction, data);
    }

    public OnMusicEditCoverAction(@NonNull String action, OnMusicEditCoverBean data) {
        super(action, data);
    }
}
