/*
 * An enum of icon kinds; Heart is its only constant.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

import com.meituan.robust.ChangeQuickRedirect;

public enum IconType {
    Heart;
    public static ChangeQuickRedirect changeQuickRedirect;
}
