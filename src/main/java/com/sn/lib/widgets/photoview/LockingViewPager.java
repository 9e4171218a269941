/*
 * Blocks swipe paging while locked by declining both interception and its own touch handling.
 * Otherwise it defers to the pager and turns an IllegalArgumentException from it into a logged,
 * unconsumed event.
 */
package com.sn.lib.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sn.lib.widgets.base.group.SNViewPager;

/**
 * 可以锁定的 ViewPager。锁定后不响应左右滑动, setCurrentItem 仍然可以切页。
 * 也用作图片浏览器的容器: PhotoView 缩放时的多指事件偶尔会让 ViewPager 抛出 pointerIndex 越界异常, 这里吞掉它。
 */
public class LockingViewPager extends SNViewPager {

    /**
     * Defaults to false, so paging works until setLocked(true) is called.
     */
    private boolean locked;

    public LockingViewPager(Context context) {
        super(context);
    }

    public LockingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param locked true 时禁止手势翻页
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            // Not intercepting leaves the whole gesture with the child view, such as a zoomed
            // PhotoView.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointerIndex out of range, 多指缩放图片时出现
            e.printStackTrace();
            // Treated as "don't intercept", so the child keeps the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // false reports the event as not consumed by the pager.
            return false;
        }
    }
}
