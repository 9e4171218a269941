/*
 * Action that carries one extra String value next to its action type, set after construction
 * through the setter.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

/**
 * 标签数据被使用通知
 */
public class OnVideoTagAction extends AbsOnAction {

    /**
     * Held as a String, not a number, and null until setVideoTagUseUserNumber is called.
     */
    private String videoTagUseUserNumber;

    public OnVideoTagAction(@NonNull String actionType) {
        super(actionType);
    }

    public String getVideoTagUseUserNumber() {
        return videoTagUseUserNumber;
    }

    public void setVideoTagUseUserNumber(String videoTagUseUserNumber) {
        this.videoTagUseUserNumber = videoTagUseUserNumber;
    }
}
