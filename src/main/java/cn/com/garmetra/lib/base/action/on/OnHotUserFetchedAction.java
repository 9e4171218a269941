/*
 * Event object typed to BaseModel data, but its only constructor takes just the action string and
 * passes no data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import com.common.lib.model.BaseModel;

/**
 * @ClassName OnHotUserFetchedAction
 * @Description 每日推荐拉取完毕
 */
public class OnHotUserFetchedAction extends AbsOnAction<BaseModel> {

    public OnHotUserFetchedAction(@NonNull String action) {
        super(action);
    }
}
