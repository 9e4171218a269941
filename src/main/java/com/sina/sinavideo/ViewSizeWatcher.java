/*
 * Reports changes in a view's width and height: setup stores the current size as a baseline and
 * creates a global-layout listener whose callback runs checkSize, which compares the live size
 * with the stored one and, on a difference, stores the new size and notifies the listener. dispose
 * drops the layout listener so a later setup takes a fresh baseline.
 */
package com.sina.sinavideo;

import android.view.View;

/**
 * 监听 View 尺寸变化: setup 后每次布局检查宽高, 变化时回调, dispose 解除监听
 */
public class ViewSizeWatcher
{
    private View mView;
    private int mWidth;
    private int mHeight;
    private OnViewSizeChangedListener mListener;
    private MyOnGlobalLayoutListener mLayoutListener;

    public ViewSizeWatcher(View view)
    {
        mView = view;
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener)
    {
        mListener = listener;
    }

    /**
     * The current size is the starting point, so only later changes are reported.
     */
    public void setup()
    {
        // A repeat setup before dispose does nothing, keeping the existing baseline and layout
        // listener.
        if (mLayoutListener != null)
        {
            return;
        }
        mWidth = mView.getWidth();
        mHeight = mView.getHeight();
        mLayoutListener = new MyOnGlobalLayoutListener(mView)
        {
            @Override
            public void onGlobalLayout()
            {
                checkSize();
            }
        };
    }

    public void dispose()
    {
        if (mLayoutListener != null)
        {
            mLayoutListener.dispose();
            mLayoutListener = null;
        }
    }

    private void checkSize()
    {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width != mWidth || height != mHeight)
        {
            mWidth = width;
            mHeight = height;
            // The stored size advances even with no listener set, so a listener added later hears
            // only changes made after that point.
            if (mListener != null)
            {
                mListener.onViewSizeChanged(mView, width, height);
            }
        }
    }
}
