/*
 * Static-only helper whose private constructor blocks instances; loadAnimation passes the context
 * and anim resource id straight to AnimationUtils.
 */
package com.sn.lib.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 加载 res/anim 下的弹窗动画。根节点为 set 的动画得到 AnimationSet
 */
public class AnimationLoader {

    private AnimationLoader() {
    }

    public static Animation loadAnimation(Context context, int animResId) {
        return AnimationUtils.loadAnimation(context, animResId);
    }
}
