package com.sina.sinavideo;

import android.view.View;

/**
 * Callback carrying a view's new width and height after resizing.
 */
public interface OnViewSizeChangedListener
{
    /**
     * 尺寸发生变化
     *
     * @param view
     * @param width
     * @param height
     */
    public void onViewSizeChanged(View view, int width, int height);

}
