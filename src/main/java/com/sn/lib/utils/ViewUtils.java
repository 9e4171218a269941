/*
 * Static helpers that set a view's height or margins by editing its layout params and assigning
 * them back; a null view is ignored.
 */
package com.sn.lib.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * <p>View 布局参数工具类
 * </p>
 */

public final class ViewUtils
{
    private ViewUtils() {
    }

    /**
     * 设置外边距,单位 px;布局参数不支持外边距时不处理
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            // Assigning the params back is what triggers a new layout pass.
            view.setLayoutParams(lp);
        }
    }

    /**
     * 设置高度,单位 px
     */
    public static void setHeight(View view, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // With no params yet, the width falls back to MATCH_PARENT.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
