/*
 * Shows a focus ring at the point the user touches and tells a listener where focus was requested.
 * showAt stores the touch point, passes it with the view size to the listener, moves the ring's
 * margins so it is centred on that point, then posts a 3x-to-1x scale animation. The animating
 * flag blocks new requests from the moment the animation starts until 600 ms after it ends, when
 * the ring is hidden again.
 */
package cn.com.garmetra.module.record.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.com.garmetra.module.record.R;

import com.sn.lib.utils.AnimUtils;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;

/**
 * 拍摄页面聚焦部件
 */

public class RecordFocusView extends SNRelativeLayout {

    public interface FocusListener {

        void onFocusRequested(float x, float y, int width, int height);
    }

    /**
     * Cached from the first call; the cast holds because the image was added to this
     * RelativeLayout.
     */
    RelativeLayout.LayoutParams layoutParams;

    private ValueAnimator scaleAnimator;

    private SNImageView focusImage;

    private FocusListener focusListener;

    private float touchX;

    private float touchY;

    /**
     * Raised only when the scale animation starts, so it covers the 200 ms scale plus the 600 ms
     * hold.
     */
    private boolean animating;

    public RecordFocusView(Context context) {
        super(context);
        initView(context);
    }

    public RecordFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        focusImage = new SNImageView(context);
        focusImage.setVisibility(INVISIBLE);
        focusImage.setImageResource(R.drawable.icon_record_focus);
        addView(focusImage);
    }

    public void showAt(MotionEvent motionEvent) {
        // Touches during a running focus animation are dropped, and the listener is not called for
        // them.
        if (animating) {
            return;
        }
        touchX = motionEvent.getX();
        touchY = motionEvent.getY();
        if (focusListener != null) {
            focusListener.onFocusRequested(touchX, touchY, getWidth(), getHeight());
        }
        positionFocus();
    }

    private void positionFocus() {
        if (layoutParams == null) {
            layoutParams = (RelativeLayout.LayoutParams) focusImage.getLayoutParams();
        }
        // Margins offset by half the image size so the ring's centre lands on the touch point.
        layoutParams.leftMargin = (int) (touchX - focusImage.getWidth() / 2);
        layoutParams.topMargin = (int) (touchY - focusImage.getHeight() / 2);
        focusImage.setLayoutParams(layoutParams);
        // Posting lets the new margins take effect before the ring becomes visible and animates.
        post(new Runnable() {

            @Override
            public void run() {
                playScaleAnimation();
            }
        });
    }

    private void playScaleAnimation() {
        // Scale runs from 3 to 1 over 200 ms, so the ring appears large and contracts onto the
        // point.
        scaleAnimator = AnimUtils.createFloatAnimator(200, 3, 1, new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                focusImage.setScaleX(scale);
                focusImage.setScaleY(scale);
            }
        }, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animator) {
                focusImage.setVisibility(VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ring stays visible for 600 ms after contracting; clearing the flag then
                // reopens showAt.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        focusImage.setVisibility(INVISIBLE);
                        animating = false;
                    }
                }, 600);
            }
        });
        scaleAnimator.start();
    }

    public void setOnFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }
}
