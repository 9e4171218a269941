package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import com.meituan.robust.ChangeQuickRedirect;
import com.sina.sngrape.core.service.result.ServiceResult;

/**
 * Extends ServiceResult directly rather than AbsOnAction, so there is no TYPE_ON default and no
 * BaseModel bound on data.
 */
public class OnFeedVideoItemChanged extends ServiceResult {
    public static final String VIDEO_ITEM_SWITCH_CHANGED = "VIDEO_ITEM_SWITCH_CHANGED";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Not set by the constructor. It stays 0 until setSource is called.
     */
    private int source;

    public OnFeedVideoItemChanged(@NonNull String name, @NonNull String type, Object data) {
        super(name, type, data);
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
