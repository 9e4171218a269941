/*
 * Plays a combined alpha-and-scale animation on the wrapped view when started, and hands stop and
 * reset to one AnimUtils.animateView call each. Every entry point first checks hasView(), so
 * without a view all three calls do nothing.
 */
package cn.com.garmetra.lib.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import com.sn.lib.utils.AnimUtils;

/**
 * Description：
 * 同时执行透明度与缩放的动画
 */

public class ScaleFadeAnim extends BaseAnimation implements AnimationContracts.Controllable {

    public ScaleFadeAnim(View view) {
        super(view);
    }

    @Override
    public void start() {
        if (hasView()) {
            // Both animators get the same 200 ms duration and the same 2.0f to 1.0f range. Each
            // update listener copies the animated float straight into the view: alpha here, and
            // both scale axes below.
            ValueAnimator startAlphaAnim = AnimUtils
                    .createFloatAnimator(200L, 2.0f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            view.setAlpha((float) animation.getAnimatedValue());
                        }
                    }, null);
            ValueAnimator startScaleAnim = AnimUtils
                    .createFloatAnimator(200L, 2.0f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            view.setScaleX((float) animation.getAnimatedValue());
                            view.setScaleY((float) animation.getAnimatedValue());
                        }
                    }, null);
            // The builder receives the animators in the order passed at the end, so animators[0]
            // is the alpha animator and animators[1] the scale one. play().with() makes them run
            // together in one AnimatorSet.
            AnimUtils.playAnimators(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
            }, new AnimUtils.AnimatorSetBuilder() {
                @Override
                public void apply(AnimatorSet animSet, ValueAnimator... animators) {
                    animSet.play(animators[0]).with(animators[1]);
                }
            }, startAlphaAnim, startScaleAnim);
        }
    }

    @Override
    public void stop() {
        if (hasView()) {
            // Passes a 200 ms duration with 0.5f and 0.0f.
            AnimUtils.animateView(view, 200L, 0.5f, 0.0f, null);
        }
    }

    @Override
    public void reset() {
        if (hasView()) {
            // Passes a 1 ms duration with 0.0f for both values.
            AnimUtils.animateView(view, 1L, 0.0f, 0.0f, null);
        }
    }

}
