/*
 * AppCompatActivity that, when isSwipeBackEnabled returns true (false by default), wraps the
 * layout passed to setContentView(int) in a SwipeBackLayout dragged from the left edge. That
 * layout sits over a full-size shadow ImageView, and the activity listens to the swipe and fades
 * the shadow as the drag progresses. When swipe back is disabled the layout is inflated and set
 * unchanged. Only the resource-id overload is wrapped.
 */
package com.common.lib.base.ui.activity;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackLayout.OnSwipeBackListener {

    private final static SwipeBackLayout.DragEdge dragEdge = SwipeBackLayout.DragEdge.LEFT;

    private SwipeBackLayout swipeBackLayout;
    private ImageView shadowView;
    @Override
    public void setContentView(int layoutResID) {
        View rootView;
        if(isSwipeBackEnabled()){
            rootView = wrapWithSwipeBack();
            View containerView = LayoutInflater.from(this).inflate(layoutResID, null);
            swipeBackLayout.addView(containerView);
        }else{
            rootView = LayoutInflater.from(this).inflate(layoutResID, null);
        }
        super.setContentView(rootView);
    }

    private View wrapWithSwipeBack() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(dragEdge);
        swipeBackLayout.setOnSwipeBackListener(this);

        shadowView = new ImageView(this);
        shadowView.setBackgroundColor(Color.parseColor("#7f000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added before the SwipeBackLayout, so the shadow is drawn beneath it.
        container.addView(shadowView, params);
        container.addView(swipeBackLayout);
        return container;
    }

    protected boolean isSwipeBackEnabled(){
        return false;
    }

    @Override
    public void onSwipeProgress(float edgeFlag, float progress) {
        // Alpha falls as the swipe advances, e.g. progress 0.25 gives alpha 0.75; shadowView
        // exists only when swipe back was enabled, which is also the only case where this listener
        // is set.
        shadowView.setAlpha(1- progress);
    }
}
