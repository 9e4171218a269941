/*
 * Holds an unchanging set of three values: the drawable for the "on" state, the drawable for the
 * "off" state, and the icon's type. createDefaultConfigs builds the heart pair with it.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

import android.support.annotation.DrawableRes;

public class LikeIconConfig {

    private int onIconResId;
    private int offIconResId;
    private IconType iconType;

    public LikeIconConfig(@DrawableRes int onIconResId, @DrawableRes int offIconResId, IconType iconType) {
        this.onIconResId = onIconResId;
        this.offIconResId = offIconResId;
        this.iconType = iconType;
    }

    public int getOffIconResId() {
        return offIconResId;
    }

    public int getOnIconResId() {
        return onIconResId;
    }

    public IconType getIconType() {
        return iconType;
    }
}
