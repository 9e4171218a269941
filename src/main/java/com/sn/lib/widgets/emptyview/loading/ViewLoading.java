/*
 * Shows a full-area loading indicator by inflating a layout into itself and running the frame
 * animation set as the image's background. It must be built with an Activity as its context,
 * because the constructor casts the context to Activity to reach its layout inflater. Subclasses
 * can supply a different layout through getLayoutId, as long as it keeps the same two view ids and
 * an animated background.
 */
package com.sn.lib.widgets.emptyview.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sn.lib.widgets.R;

public class ViewLoading extends LinearLayout {
    public ImageView loadingImage;
    public LinearLayout loadingLayout;
    private Activity activity;
    public ViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A context that is not an Activity, such as an application context, throws
        // ClassCastException here.
        activity = (Activity) context;
        activity.getLayoutInflater().inflate(getLayoutId(attrs), this, true);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_ui_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_ui_loading);
        // The image background in the layout must be an AnimationDrawable, otherwise this cast
        // throws.
        final AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener is never removed, so this runs before every draw; returning
                        // true lets each draw go ahead.
                        animation.start();
                        return true;
                    }
                });
        // Being clickable, the view consumes taps so views underneath it are not clicked while it
        // is shown.
        setClickable(true);
    }

    /**
     * This is called from the constructor, so an override runs before its own subclass's fields
     * are initialized.
     */
    public int getLayoutId(AttributeSet attrs) {
        return R.layout.view_widgets_data_loading;
    }

    public void setIsShowOnLoading(boolean isShow) {

    }
}
