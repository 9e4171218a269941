package cn.com.garmetra.lib.ui.anim.view.like;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sn.lib.widgets.base.group.SNFrameLayout;

/**
 * Heart button that toggles between the on and off icons of the default LikeIconConfig. Turning
 * it on pops the heart and spreads a DotsView burst behind it; turning it off only swaps the
 * icon. Every change made by a click is reported to the LikeAnimButtonCallback.
 */
public class LikeAnimButton extends SNFrameLayout implements View.OnClickListener {
    private static final long DOTS_DURATION = 900L;
    private static final long ICON_DURATION = 350L;

    private DotsView dotsView;
    private ImageView iconView;
    private LikeIconConfig iconConfig;
    private LikeAnimButtonCallback likeListener;
    private AnimatorSet animatorSet;
    private boolean isLiked;

    public LikeAnimButton(Context context) {
        super(context);
        init(context);
    }

    public LikeAnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LikeAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The dots sit under the icon and fill the whole button.
        dotsView = new DotsView(context);
        addView(dotsView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        iconConfig = LikeAnimUtils.createDefaultConfigs().get(0);
        updateIcon();

        setClipChildren(false);
        setOnClickListener(this);
    }

    public void setOnLikeListener(LikeAnimButtonCallback likeListener) {
        this.likeListener = likeListener;
    }

    /**
     * Sets the state without animation and without calling the listener.
     */
    public void setLiked(boolean liked) {
        cancelAnim();
        isLiked = liked;
        updateIcon();
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * A listener that takes the click itself (isButtonEnabled true, e.g. to ask for login first)
     * blocks the toggle; the state stays as it is.
     */
    @Override
    public void onClick(View v) {
        if (likeListener != null && likeListener.isButtonEnabled()) {
            return;
        }
        isLiked = !isLiked;
        updateIcon();
        cancelAnim();
        if (isLiked) {
            playLikeAnim();
        }

        if (likeListener != null) {
            if (isLiked) {
                likeListener.onButtonSelected(this);
            } else {
                likeListener.onButtonDeselected(this);
            }
        }
    }

    private void updateIcon() {
        iconView.setImageResource(isLiked ? iconConfig.getOnIconResId() : iconConfig.getOffIconResId());
    }

    private void playLikeAnim() {
        iconView.setScaleX(0.2f);
        iconView.setScaleY(0.2f);
        dotsView.setmCurrentProgress(0);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", 0.2f, 1f);
        scaleX.setDuration(ICON_DURATION);
        scaleY.setDuration(ICON_DURATION);
        scaleX.setInterpolator(new OvershootInterpolator(4f));
        scaleY.setInterpolator(new OvershootInterpolator(4f));

        ObjectAnimator dots = ObjectAnimator.ofFloat(dotsView, DotsView.dotsProgress, 0f, 1f);
        dots.setDuration(DOTS_DURATION);
        dots.setInterpolator(new DecelerateInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, dots);
        animatorSet.start();
    }

    /**
     * Stops a running burst and puts the icon and dots back to rest.
     */
    private void cancelAnim() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        iconView.setScaleX(1f);
        iconView.setScaleY(1f);
        dotsView.setmCurrentProgress(0);
    }
}
